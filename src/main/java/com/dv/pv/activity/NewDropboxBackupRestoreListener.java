package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.NewDropboxBackupActivity
 */
class NewDropboxBackupRestoreListener implements DialogInterface.OnClickListener {
	
	/** The parent NewDropboxBackupActivity */
	final NewDropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent NewDropboxBackupActivity.
	 */
	NewDropboxBackupRestoreListener(NewDropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This button restores the database through the parent activity; the clicked button index
		// is ignored.
		activity.restoreDatabase();
	}

}
