/*
 * Closes the category editor after confirmation: the OK click follows the dialog's weak reference
 * to the editor and calls its DiscardListener.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class DiscardClickListener implements DialogInterface.OnClickListener {

	final CategoryEditFragment.ConfirmDiscardDialog dialog;
	
	DiscardClickListener(CategoryEditFragment.ConfirmDiscardDialog dialog) {
		
		this.dialog = dialog;
	}	//	DiscardClickListener();

	@Override
	public void onClick(DialogInterface dialog, int which) {

		this.dialog.fragment.get().listener.onDiscard();
	}
}	//	class DiscardClickListener;
