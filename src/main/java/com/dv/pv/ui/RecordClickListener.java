package com.dv.pv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dv.database.CardListItemView;
import com.dv.pv.activity.RecordsListActivity;

class RecordClickListener implements AdapterView.OnItemClickListener {

    final RecordsListFragment fragment;

    RecordClickListener(RecordsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the ad holder container is visible. Otherwise the row's record
        // opens by id, and the row view must be a CardListItemView.
        if(fragment.adHolderContainer.getVisibility() != View.VISIBLE) {
            if (fragment.actionMode != null) fragment.actionMode.finish();
            CardListItemView cliv = (CardListItemView) view;
            ((RecordsListActivity) fragment.getActivity()).openRecordDetails(cliv.record.id,false);
        }
    }
}
