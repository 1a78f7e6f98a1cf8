package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.NewDropboxBackupActivity
 */
class NewDropboxBackupUploadListener implements
		android.content.DialogInterface.OnClickListener {
	
	/** The parent NewDropboxBackupActivity */
	final NewDropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent NewDropboxBackupActivity.
	 */
	NewDropboxBackupUploadListener(NewDropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This button starts an upload through the parent activity, not a download; the button
		// index is ignored.
		activity.startUpload();
	}

}
