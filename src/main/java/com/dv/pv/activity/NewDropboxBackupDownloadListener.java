package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.NewDropboxBackupActivity
 */
class NewDropboxBackupDownloadListener implements
		android.content.DialogInterface.OnClickListener {

	/** The parent NewDropboxBackupActivity */
	final NewDropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent NewDropboxBackupActivity.
	 */
	NewDropboxBackupDownloadListener(NewDropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming starts a download through the parent activity; the dialog and button index
		// are ignored.
		activity.startDownload();
	}

}
