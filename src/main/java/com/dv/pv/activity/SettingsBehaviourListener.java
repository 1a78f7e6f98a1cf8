/*
 * Handles a pick in the timeout_behaviour list: the chosen index selects both the toast label and
 * the stored value, so the two arrays must be in the same order.
 */
package com.dv.pv.activity;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 *
 * @see com.dv.pv.activity.SettingsActivity
 */
class SettingsBehaviourListener implements DialogInterface.OnClickListener {

	/** The parent SettingsActivity */
	final SettingsActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent SettingsActivity.
	 */
	SettingsBehaviourListener(SettingsActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity.getApplicationContext(), activity.behaviourLabels[which], Toast.LENGTH_SHORT).show();
		activity.savePreference("timeout_behaviour", activity.behaviourValues[which]);
		// Preferences are reloaded before the items are rebuilt so the list shows the value just
		// saved.
		activity.loadPreferences();
		activity.buildSettingsItems();
		activity.settingsList.setAdapter(activity.settingsAdapter);
		activity.dismissDialog(2);
	}

}
