/*
 * Broadcast receiver that makes the backup fragment refresh its state whenever any intent it is
 * registered for arrives.
 */
package com.dv.pv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaStateReceiver extends BroadcastReceiver {

	final BackupRestoreFragment owner;

	MediaStateReceiver(BackupRestoreFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.refreshState();
	}
}
