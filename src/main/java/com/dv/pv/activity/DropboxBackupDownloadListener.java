package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.DropboxBackupActivity
 */
class DropboxBackupDownloadListener implements android.content.DialogInterface.OnClickListener {
	
	/** The parent DropboxBackupActivity */
	final DropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent DropboxBackupActivity.
	 */
	DropboxBackupDownloadListener(DropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button starts a download through the parent activity; the dialog and button
		// index are ignored.
		activity.startDownload();
	}
	
}
