/*
 * Stores the timeout picked from a list: the index selects the toast label and the static
 * timeoutValues entry, so both arrays must stay in the same order.
 */
package com.dv.pv.activity;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 *
 * @see com.dv.pv.activity.SettingsActivity
 */
class SettingsTimeoutListener implements DialogInterface.OnClickListener {

	/** The parent SettingsActivity */
	final SettingsActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent SettingsActivity.
	 */
	SettingsTimeoutListener(SettingsActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity.getApplicationContext(), activity.timeoutLabels[which], Toast.LENGTH_SHORT).show();
		activity.savePreference("timeout", SettingsActivity.timeoutValues[which]);
		// Reload, then rebuild, so the settings list reflects the new timeout.
		activity.loadPreferences();
		activity.buildSettingsItems();
		activity.settingsList.setAdapter(activity.settingsAdapter);
		activity.dismissDialog(1);
	}

}
