/*
 * Negative-button listener for the category delete dialog. Its click does nothing, so the only
 * effect is the AlertDialog's default dismissal.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final CategoryListFragment.DeleteCategoryDialog dialog;

    CancelClickListener(CategoryListFragment.DeleteCategoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel clicked
    }
}
