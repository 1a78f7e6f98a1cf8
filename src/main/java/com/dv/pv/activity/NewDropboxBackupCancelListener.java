package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 * 
 * @see com.dv.pv.activity.NewDropboxBackupActivity
 */
class NewDropboxBackupCancelListener implements
		android.content.DialogInterface.OnClickListener {

	/** The parent NewDropboxBackupActivity */
	final NewDropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent NewDropboxBackupActivity.
	 */
	NewDropboxBackupCancelListener(NewDropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling only closes the dialog, so no upload, download or restore is started.
		dialog.dismiss();
	}

}
