package com.dv.database;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose chosen value is stored as a number, the form the screens read with
 * getInt (the "theme" index, the "timeout" seconds).
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return value != null && persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedInt(0)) : defaultReturnValue;
	}
}
