/*
 * Toggles the records list's ad container between shown and gone as ads load or fail to load;
 * closing an ad adds nothing beyond the base behaviour.
 */
package com.dv.pv.activity;

import android.view.View;

/**
 *
 * @see com.dv.pv.activity.RecordsListActivity
 */
class RecordsListAdListener extends com.google.android.gms.ads.AdListener {

	/** The parent RecordsListActivity */
	final RecordsListActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent RecordsListActivity.
	 */
	RecordsListAdListener(RecordsListActivity parent) {
		activity = parent;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		if(activity.adContainer != null) {
			// GONE frees the container's layout space, unlike INVISIBLE.
			activity.adContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
	}

	@Override
	public void onAdLoaded() {
		activity.adContainer.setVisibility(View.VISIBLE);
		super.onAdLoaded();
	}
	
}
