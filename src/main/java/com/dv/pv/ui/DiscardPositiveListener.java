/*
 * Confirm handler for the discard-changes dialog: it closes the editor through its onEditFinished
 * listener without saving the form first.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class DiscardPositiveListener implements DialogInterface.OnClickListener {
	final RecordEditorFragment.ConfirmDiscardDialog dialog;

	DiscardPositiveListener(RecordEditorFragment.ConfirmDiscardDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dialog.fragment.get().listener.onEditFinished();
	}
}
