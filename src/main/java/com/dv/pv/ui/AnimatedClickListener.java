package com.dv.pv.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;

class AnimatedClickListener implements View.OnClickListener {

    final CategoryEditFragment owner;
    final View view;

    AnimatedClickListener(CategoryEditFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Each view fades with its own copy of fadeOut; when it ends, this view is removed.
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(owner.fadeOut.getDuration());
        fade.setAnimationListener(new ButtonAnimationListener(this));
        view.startAnimation(fade);
    }
}
