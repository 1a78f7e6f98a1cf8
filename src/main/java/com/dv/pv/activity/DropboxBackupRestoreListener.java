package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.DropboxBackupActivity
 */
class DropboxBackupRestoreListener implements DialogInterface.OnClickListener {
	
	/** The parent DropboxBackupActivity */
	final DropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent DropboxBackupActivity.
	 */
	DropboxBackupRestoreListener(DropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The Restore button restores the downloaded backup through the parent activity.
		activity.restoreBackup();
	}
	
}
