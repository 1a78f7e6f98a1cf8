/*
 * Opens the icon picker of its CategoryEditFragment when the icon view is tapped.
 */
package com.dv.pv.ui;

import android.view.View;

class CategoryIconClickListener implements View.OnClickListener {

    final CategoryEditFragment item;

    CategoryIconClickListener(CategoryEditFragment item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        item.openIconPicker();
    }
}
