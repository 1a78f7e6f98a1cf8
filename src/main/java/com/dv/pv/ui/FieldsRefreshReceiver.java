package com.dv.pv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FieldsRefreshReceiver extends BroadcastReceiver {

	final BackupRestoreFragment owner;

	FieldsRefreshReceiver(BackupRestoreFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.refreshState();
	}
}
