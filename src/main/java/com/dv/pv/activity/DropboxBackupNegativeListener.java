package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.DropboxBackupActivity
 */
class DropboxBackupNegativeListener implements DialogInterface.OnClickListener {
	
	/** The parent DropboxBackupActivity */
	final DropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent DropboxBackupActivity.
	 */
	DropboxBackupNegativeListener(DropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button restores a backup through the parent activity rather than only
		// closing the dialog.
		activity.restoreBackup();
	}
	
}
