package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.NewDropboxBackupActivity
 */
class NewDropboxBackupDismissListener implements
		android.content.DialogInterface.OnClickListener {

	/** The parent NewDropboxBackupActivity */
	final NewDropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent NewDropboxBackupActivity.
	 */
	NewDropboxBackupDismissListener(NewDropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog, so nothing in the parent activity is called from this button.
		dialog.dismiss();
	}

}
