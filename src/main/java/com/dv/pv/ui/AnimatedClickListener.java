package com.dv.pv.ui;

import android.view.View;

class AnimatedClickListener implements View.OnClickListener {

    final CategoryEditFragment owner;
    final View view;

    AnimatedClickListener(CategoryEditFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.startAnimation(owner.fadeIn);
        // fadeIn is shared, so this replaces any earlier click's listener. When the animation
        // ends, this view is removed.
        owner.fadeIn.setAnimationListener(new ButtonAnimationListener(this));
    }
}
