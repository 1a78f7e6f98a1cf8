/*
 * Cancel handler for the discard-changes dialog; it does nothing, so the dialog closes and the
 * editor form stays as it was.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class DiscardNegativeListener implements DialogInterface.OnClickListener {
	final RecordEditorFragment.ConfirmDiscardDialog dialog;

	DiscardNegativeListener(RecordEditorFragment.ConfirmDiscardDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// Do nothing - return to form
	}
}
