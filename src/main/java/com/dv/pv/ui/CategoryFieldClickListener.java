package com.dv.pv.ui;

import android.view.View;

import com.dv.database.CategoryField;

class CategoryFieldClickListener implements View.OnClickListener {

    final CategoryEditFragment owner;
    final CategoryField categoryField;

    CategoryFieldClickListener(CategoryEditFragment owner, CategoryField categoryField) {
        this.owner = owner;
        this.categoryField = categoryField;
    }

    @Override
    public void onClick(View v) {
        categoryField.startAnimation(owner.fadeIn);
        // fadeIn is shared, so this replaces the listener of any earlier click. The field removed
        // is the one clicked last.
        owner.fadeIn.setAnimationListener(new CategoryAnimationListener(this));

    }
}
