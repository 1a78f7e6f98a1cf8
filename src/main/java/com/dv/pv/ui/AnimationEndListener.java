/*
 * Signals the end of a field row's fade-out: start and repeat are ignored, and on end it posts
 * message code 1 carrying the row's view to the record editor's handler.
 */
package com.dv.pv.ui;

import android.os.Message;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

	final RemoveFieldClickListener row;
	
	AnimationEndListener(RemoveFieldClickListener row) {
		
		this.row = row;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		row.owner.handler.sendMessage(
														Message.obtain(null, 1, row.view));
	}
}	//	class AnimationEndListener;
