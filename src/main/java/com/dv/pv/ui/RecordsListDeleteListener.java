/*
 * Confirms a record deletion from the delete dialog by starting a DeleteRecordThread, so the store
 * deletion runs off the UI thread.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class RecordsListDeleteListener implements DialogInterface.OnClickListener {

    final RecordsListFragment.DeleteDialogFragment owner;
    RecordsListDeleteListener(RecordsListFragment.DeleteDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new DeleteRecordThread(this).start();
    }
}
