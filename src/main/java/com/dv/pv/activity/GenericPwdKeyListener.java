package com.dv.pv.activity;

import android.view.KeyEvent;
import android.view.View;

import com.gs.saveit.R;

/**
 *
 * @see com.dv.pv.activity.GenericPwdActivity
 */
class GenericPwdKeyListener implements View.OnKeyListener {

	/** The parent GenericPwdActivity */
	final GenericPwdActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent GenericPwdActivity.
	 */
	GenericPwdKeyListener(GenericPwdActivity parent) {
		activity = parent;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Acts only on key release, so one Enter press is checked once rather than on both down
		// and up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			// The text is compared as typed, as the OK button compares it.
			final String passwordText = activity.passwordField.getText().toString();
			if (passwordText.equals(activity.passwordStore.userInfo.password)) {
				activity.proceedToNext();
			} else {
				activity.passwordField.setText("");
				activity.passwordField.setError(activity.getString(R.string.incorrect_password));
				activity.vibrator.vibrate(50);
			}
		}
		// Always false, so the key event still reaches the view's other handlers.
		return consumed;
	}

}
