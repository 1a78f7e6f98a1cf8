package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.DropboxBackupActivity
 */
class DropboxBackupCancelListener implements android.content.DialogInterface.OnClickListener {
	
	/** The parent DropboxBackupActivity */
	final DropboxBackupActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent DropboxBackupActivity.
	 */
	DropboxBackupCancelListener(DropboxBackupActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog without calling into the parent activity, so no backup action starts.
		dialog.dismiss();
	}

}
