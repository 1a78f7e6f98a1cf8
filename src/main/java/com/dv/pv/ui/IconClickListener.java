/*
 * Sends taps on the record editor's icon to the editor's icon picker.
 */
package com.dv.pv.ui;

import android.view.View;

class IconClickListener implements View.OnClickListener {
	
	final RecordEditorFragment owner;
	
	IconClickListener(RecordEditorFragment owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		owner.openIconPicker();
	}	
}	//	class IconClickListener;
