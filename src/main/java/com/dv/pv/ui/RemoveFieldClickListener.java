package com.dv.pv.ui;

import android.view.View;

class RemoveFieldClickListener implements View.OnClickListener {

	final RecordEditorFragment owner;
	final View view;
	
	RemoveFieldClickListener(RecordEditorFragment owner, View view) {
		
		this.owner = owner;
		this.view = view;
	}	//	RemoveFieldClickListener()
	
	@Override
	public void onClick(View v) {

		view.startAnimation(owner.fadeAnimation);
		// fadeAnimation is shared by all rows. Each click replaces the listener set by the
		// previous click.
		owner.fadeAnimation.setAnimationListener(new AnimationEndListener(this));
	}	//	onClick();
	
}	//	class RemoveFieldClickListener;
