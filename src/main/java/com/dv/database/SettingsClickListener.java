/*
 * Preference click handler that opens the password editor of its settings activity. It returns
 * false, so the click is reported as not handled.
 */
package com.dv.database;

import android.preference.Preference;

class SettingsClickListener implements Preference.OnPreferenceClickListener {

	final NewSettingsActivity settingsActivity;

	SettingsClickListener(NewSettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		settingsActivity.openPasswordEditor();
		return false;
	}

}
