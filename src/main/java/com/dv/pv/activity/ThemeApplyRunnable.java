/*
 * Applies the selected theme to the selector screen: one theme index picks both the action bar
 * background and the theme style from two static arrays, and the action bar is then reconfigured.
 */
package com.dv.pv.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.gs.saveit.R;

/**
 *
 * @see com.dv.pv.activity.ThemeSelectorListener
 */
class ThemeApplyRunnable implements Runnable {
	
	/** The parent ThemeSelectorListener */
	final ThemeSelectorListener holder;

	/**
	 * The constructor.
	 * @param parent The parent ThemeSelectorListener.
	 */
	ThemeApplyRunnable(ThemeSelectorListener parent) {
		holder = parent;
	}

	@Override
	public void run() {

		// decodeResource turns the background resource into a bitmap, which is wrapped for
		// setBackgroundDrawable.
		final BitmapDrawable abBkg = new BitmapDrawable(holder.themeSelector.getResources(), BitmapFactory.decodeResource(holder.themeSelector.getResources(), ThemeSelector.actionBarBackgrounds[holder.themeSelector.selectedTheme]));
		
		holder.themeSelector.actionBar.setBackgroundDrawable(abBkg);
		holder.themeSelector.actionBar.setDisplayHomeAsUpEnabled(true);
		holder.themeSelector.actionBar.setDisplayShowTitleEnabled(false);
		holder.themeSelector.actionBar.setDisplayShowTitleEnabled(true);
		holder.themeSelector.actionBar.setIcon(R.drawable.ic_launcher);
		holder.themeSelector.actionBar.setTitle(R.string.theme);

		// selectedTheme must be a valid index into both arrays, or the lookups throw
		// ArrayIndexOutOfBoundsException.
		holder.themeSelector.setTheme(ThemeSelector.themeStyles[holder.themeSelector.selectedTheme]);
		
	}

}
