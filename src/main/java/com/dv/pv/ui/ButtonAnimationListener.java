/*
 * Relays the end of a view's fade-out to the CategoryEditFragment's handler as a message with what
 * 1 carrying the faded view, which that handler answers by removing the view from fieldHolder.
 */
package com.dv.pv.ui;

import android.os.Message;
import android.view.animation.Animation;

class ButtonAnimationListener implements Animation.AnimationListener {

    final AnimatedClickListener owner;

    ButtonAnimationListener(AnimatedClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.owner.handler.sendMessage(Message.obtain(null, 1, owner.view));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
