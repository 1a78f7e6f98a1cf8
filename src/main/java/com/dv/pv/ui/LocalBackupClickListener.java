/*
 * Click handler for the local backup button. It first checks that external storage is mounted and
 * shows an error dialog if it is not. Otherwise it backs up, asking for confirmation first only
 * when the restore button is enabled.
 */
package com.dv.pv.ui;

import android.os.Environment;
import android.view.View;

import com.gs.saveit.R;

import java.lang.ref.WeakReference;

class LocalBackupClickListener implements View.OnClickListener {

	final BackupRestoreFragment owner;

	LocalBackupClickListener(BackupRestoreFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			BackupRestoreFragment.ErrorDialog dialog = new BackupRestoreFragment.ErrorDialog();
			dialog.message = owner.getString(R.string.sdcard_not_accessible);
			dialog.show(owner.getFragmentManager(), "");
		} else {
			if (owner.restoreButton.isEnabled()) {
				BackupRestoreFragment.BackupConfirmDialog dialog = new BackupRestoreFragment.BackupConfirmDialog();
				// The dialog keeps the fragment weakly; its confirm listener calls performBackup
				// through this reference.
				dialog.fragment = new WeakReference<BackupRestoreFragment>(owner);
				dialog.show(owner.getFragmentManager(), "");
			} else {
				owner.performBackup();
			}
		}
	}
}
