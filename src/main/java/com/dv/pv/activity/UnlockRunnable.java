package com.dv.pv.activity;

/**
 *
 * @see com.dv.pv.activity.BiometricPwdActivity
 *
 */
class UnlockRunnable implements Runnable {

	/** The parent BiometricPwdActivity */
	final BiometricPwdActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent BiometricPwdActivity.
	 */
	UnlockRunnable(BiometricPwdActivity parent) {
		activity = parent;
	}

	@Override
	public void run() {
		// The handler is attached before loading starts, so it is in place for the message 3
		// (user info loaded) that loading posts. The lock screen needs only the user info, so the
		// records are not loaded here.
		activity.storage.addHandler(activity.handler);
		activity.storage.startLoading(activity, false);
	}
	
}
