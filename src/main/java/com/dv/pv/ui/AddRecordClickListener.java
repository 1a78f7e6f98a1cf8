/*
 * Click handler that starts AddEditRecordActivity from the records list fragment's activity. It
 * passes an integer extra named "which" set to 1, and the fragment, not the activity, starts it.
 */
package com.dv.pv.ui;

import android.content.Intent;
import android.view.View;

import com.dv.pv.activity.AddEditRecordActivity;

class AddRecordClickListener implements View.OnClickListener {

    final RecordsListFragment fragment;

    AddRecordClickListener(RecordsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AddEditRecordActivity.class);
        intent.putExtra("which", 1);
        fragment.startActivity(intent);
    }
}
