/*
 * Receives broadcasts that carry a record id as a string extra and asks the parent list activity
 * to refresh that record.
 */
package com.dv.pv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 *
 * @see com.dv.pv.activity.RecordsListActivity
 */
class RecordsListBroadcastReceiver extends BroadcastReceiver {

	/** The parent RecordsListActivity */
	final RecordsListActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent RecordsListActivity.
	 */
	RecordsListBroadcastReceiver(RecordsListActivity parent) {
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String recId = intent.getStringExtra("id");
		Log.d("PV", intent.getAction() + " id: " + recId);
		
		// A missing or empty id is ignored; a non-numeric id makes parseInt throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(recId)) {
			int id = Integer.parseInt(recId);
			activity.refreshRecord(id, true);
		}

	}

}
