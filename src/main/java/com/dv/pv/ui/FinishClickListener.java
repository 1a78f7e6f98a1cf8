/*
 * Click handler that finishes the activity hosting the given records list fragment. The fragment
 * must be attached, because getActivity is used without a check.
 */
package com.dv.pv.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final RecordsListFragment fragment;

    FinishClickListener(RecordsListFragment recordsListFragment) {
        this.fragment = recordsListFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
