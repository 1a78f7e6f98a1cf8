/*
 * Handles the local restore button by showing exactly one dialog. That is an error when external
 * storage is not mounted, otherwise a restore confirmation that points back to the fragment.
 */
package com.dv.pv.ui;

import android.os.Environment;
import android.view.View;

import com.gs.saveit.R;

import java.lang.ref.WeakReference;

class LocalRestoreClickListener implements View.OnClickListener {

	final BackupRestoreFragment owner;

	LocalRestoreClickListener(BackupRestoreFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		androidx.fragment.app.DialogFragment dialog;
		// Either branch ends in one dialog; a restore can only start from the confirmation dialog.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			BackupRestoreFragment.ErrorDialog ed = new BackupRestoreFragment.ErrorDialog();
			ed.message = owner.getString(R.string.sdcard_not_accessible);
			dialog = ed;
		} else {
			BackupRestoreFragment.RestoreConfirmDialog rd = new BackupRestoreFragment.RestoreConfirmDialog();
			// Held weakly, so the dialog does not keep the fragment alive.
			rd.fragment = new WeakReference<BackupRestoreFragment>(owner);
			dialog = rd;
		}
		dialog.show(owner.getFragmentManager(), "");
	}
}
