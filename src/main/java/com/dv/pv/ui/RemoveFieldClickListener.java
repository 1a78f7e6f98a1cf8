package com.dv.pv.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;

class RemoveFieldClickListener implements View.OnClickListener {

	final RecordEditorFragment owner;
	final View view;
	
	RemoveFieldClickListener(RecordEditorFragment owner, View view) {
		
		this.owner = owner;
		this.view = view;
	}	//	RemoveFieldClickListener()
	
	@Override
	public void onClick(View v) {

		// Each row fades with its own copy of fadeAnimation, so a second click before the first
		// fade ends still removes both rows.
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(owner.fadeAnimation.getDuration());
		fade.setAnimationListener(new AnimationEndListener(this));
		view.startAnimation(fade);
	}	//	onClick();
	
}	//	class RemoveFieldClickListener;
