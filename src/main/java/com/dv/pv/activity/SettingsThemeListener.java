/*
 * Saves the chosen theme, rebuilds the settings layout and action bar, and broadcasts a theme
 * change so other receivers can react.
 */
package com.dv.pv.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.gs.saveit.R;

/**
 *
 * @see com.dv.pv.activity.SettingsActivity
 */
class SettingsThemeListener implements DialogInterface.OnClickListener {

	/** The parent SettingsActivity */
	final SettingsActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent SettingsActivity.
	 */
	SettingsThemeListener(SettingsActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		activity.savePreference("theme", activity.themeValues[which]);

		// Setting the content view again replaces all views, so the settings items and view
		// references must be rebuilt after it.
		activity.setContentView(R.layout.settings);

		activity.buildSettingsItems();
		activity.initActionBar();
		activity.initViews();
		activity.sendBroadcast(new Intent("com.dv.pvlite.databook.THEME_CHANGE"));
		activity.dismissDialog(3);

	}

}
