/*
 * Counts records per drawer category off the UI thread and hands the result to the drawer adapter.
 * The shared typeCounts map, keyed by category id as a string plus "0" for the total and "-1" for
 * starred records, is cleared and refilled under a lock on recordsStore.typesLoaded, then a
 * NotifyDataRunnable is posted to the UI thread.
 */
package com.dv.pv.ui;

import com.dv.database.CardType;
import com.dv.database.Record;

import java.util.ArrayList;
import java.util.HashMap;

class RecordCountTask implements Runnable {

    final RecordsListFragment fragment;

    RecordCountTask(RecordsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        synchronized (fragment.recordsStore.typesLoaded) {
            if (fragment.typeCounts != null) {
                fragment.typeCounts.clear();
            }
            else {
                fragment.typeCounts = new HashMap<String, Integer>();
            }
            // First setup total of records for each category
            ArrayList<CardType> types = fragment.recordsStore.getTypes();
            for (CardType type : types) {
                String key = type.id+"";
                fragment.typeCounts.put(key, 0);
            }
            ArrayList<Record> allRecords = fragment.recordsStore.getCards();
            String key = "0";
            fragment.typeCounts.put(key, allRecords.size());
            key = "-1";
            fragment.typeCounts.put(key, 0);
            // Example: with types 5 and 7 and records in 5 (starred), 5 and 7, the map ends as
            // {"5":2, "7":1, "0":3, "-1":1}; a record whose category is not among the types adds
            // only to the total and, if starred, to "-1".
            for (Record record : allRecords) {
                Integer count = fragment.typeCounts.get(record.categoryId+"");
                if (count != null) {
                    fragment.typeCounts.put(record.categoryId+"", count + 1);
                }
                if (record.favorite == 1) {
                    Integer favCount = fragment.typeCounts.get("-1");
                    if (favCount == null) {
                        favCount = 0;
                    }
                    fragment.typeCounts.put("-1", favCount + 1);
                }
            }
            fragment.drawerAdapter.counts = fragment.typeCounts;
            fragment.getActivity().runOnUiThread(new NotifyDataRunnable(this));
        }
    }
}
