package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.DropboxBackupActivity
 */
class DropboxBackupDismissListener implements android.content.DialogInterface.OnClickListener {
		
	/** The parent DropboxBackupActivity */
	final DropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent DropboxBackupActivity.
	 */
	DropboxBackupDismissListener(DropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses the dialog only, so no download, upload or restore is started from this
		// button.
		dialog.dismiss();
	}

}
