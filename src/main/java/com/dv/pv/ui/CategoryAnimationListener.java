/*
 * Sends a message with what 1 carrying the faded CategoryField to the CategoryEditFragment's
 * handler when that field's fade-out ends; the handler then removes the field from fieldHolder.
 */
package com.dv.pv.ui;

import android.os.Message;
import android.view.animation.Animation;

class CategoryAnimationListener implements Animation.AnimationListener {

    final CategoryFieldClickListener owner;

    CategoryAnimationListener(CategoryFieldClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.owner.handler.sendMessage(Message.obtain(null, 1, owner.categoryField));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
