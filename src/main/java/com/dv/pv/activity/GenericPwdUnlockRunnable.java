package com.dv.pv.activity;

/**
 *
 * @see com.dv.pv.activity.GenericPwdActivity
 *
 */
class GenericPwdUnlockRunnable implements Runnable {

	/** The parent GenericPwdActivity */
	final GenericPwdActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent GenericPwdActivity.
	 */
	GenericPwdUnlockRunnable(GenericPwdActivity parent) {
		activity = parent;
	}

	@Override
	public void run() {
		// The handler is attached before startLoading runs, so it is in place for anything startLoading
		// posts.
		activity.passwordStore.addHandler(activity.handler);
		activity.passwordStore.startLoading(activity, false);
	}
	
}
