/*
 * Handles OK on the backup success dialog by calling refreshState on the fragment the dialog
 * weakly references.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class BackupSuccessListener implements DialogInterface.OnClickListener {
	
	final BackupRestoreFragment.BackupSuccessDialog dialog;
	
	BackupSuccessListener(BackupRestoreFragment.BackupSuccessDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		this.dialog.fragment.get().refreshState();
	}
}
