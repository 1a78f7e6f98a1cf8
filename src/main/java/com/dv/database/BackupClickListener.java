/*
 * Opens the backup selector screen from the settings screen when this preference is tapped, and
 * reports the click as handled.
 */
package com.dv.database;

import android.content.Intent;
import android.preference.Preference;

import com.dv.pv.activity.BackupSelectorActivity;

class BackupClickListener implements Preference.OnPreferenceClickListener {

	final NewSettingsActivity settingsActivity;

	BackupClickListener(NewSettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(settingsActivity, BackupSelectorActivity.class);
		settingsActivity.startActivity(intent);
		// Returning true tells the preference framework the click was handled.
		return true;
	}

}
