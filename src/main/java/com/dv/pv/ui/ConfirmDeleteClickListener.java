/*
 * OK button of the category delete dialog. It ignores its dialog arguments and deletes the
 * category at the static CategoryListFragment.selectedPosition.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    final CategoryListFragment.DeleteCategoryDialog dialog;

    ConfirmDeleteClickListener(CategoryListFragment.DeleteCategoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CategoryListFragment.deleteSelectedCategory();
    }
}
