/*
 * Opens the upgrade market page through the RecordsListFragment held weakly by the dialog when the
 * purchase button is pressed.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {

    final RecordsListFragment.UpgradeDialogFragment owner;

    UpgradeConfirmListener(RecordsListFragment.UpgradeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.get().openUpgradeMarket();
    }
}
