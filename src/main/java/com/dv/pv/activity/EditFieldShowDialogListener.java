package com.dv.pv.activity;

import android.view.View;

/**
 *
 * @see com.dv.pv.activity.EditFieldActivity
 */
class EditFieldShowDialogListener implements View.OnClickListener {

	/** The parent EditFieldActivity */
	final EditFieldActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent EditFieldActivity.
	 */
	EditFieldShowDialogListener(final EditFieldActivity parent) {
		activity = parent;
	}
	
	@Override
	public void onClick(final View v) {
		// Dialog id 1 must match the id the parent activity handles when it creates its dialogs.
		activity.showDialog(1);
	}

}
