package com.dv.pv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;

class RecordLongClickListener implements AdapterView.OnItemLongClickListener {

    final RecordsListFragment fragment;

    RecordLongClickListener(RecordsListFragment recordsListFragment) {
        this.fragment = recordsListFragment;
    }

    /**
     * A long press selects a record. It stores the record, starts the action mode titled with its
     * name, and highlights its row. longPressedPosition keeps the position that edit and share read.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectedRecord = (Record) fragment.recordsAdapter.getItem(position);
        RecordsListActivity activity = (RecordsListActivity)fragment.getActivity();
        fragment.actionMode = activity.startSupportActionMode(fragment.actionCallback);
        fragment.actionMode.setTitle(fragment.selectedRecord.name);
        RecordsListFragment.longPressedPosition = position;
        fragment.recordsAdapter.selectedPosition = position;
        fragment.recordsAdapter.highlightDrawable = fragment.listHighlight;
        fragment.recordsAdapter.notifyDataSetChanged();
        return true;
    }
}
