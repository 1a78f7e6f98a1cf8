/*
 * Handles the confirm button of the backup confirmation dialog by calling performBackup on the
 * fragment that the dialog holds through a weak reference.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class BackupConfirmListener implements DialogInterface.OnClickListener {

	final BackupRestoreFragment.BackupConfirmDialog dialog;

	BackupConfirmListener(BackupRestoreFragment.BackupConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.fragment.get().performBackup();
	}
}
