package com.dv.pv.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;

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
        // Each field fades with its own copy of fadeOut, so every tapped field is removed.
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(owner.fadeOut.getDuration());
        fade.setAnimationListener(new CategoryAnimationListener(this));
        categoryField.startAnimation(fade);

    }
}
