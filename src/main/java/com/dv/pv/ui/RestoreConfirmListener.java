/*
 * When Restore is pressed, runs performRestore on the BackupRestoreFragment that the restore
 * confirmation dialog weakly references.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
	
	final BackupRestoreFragment.RestoreConfirmDialog dialog;
	
	RestoreConfirmListener(BackupRestoreFragment.RestoreConfirmDialog d) {
		dialog = d;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		this.dialog.fragment.get().performRestore();
	}
}
