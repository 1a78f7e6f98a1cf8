package com.dv.pv.activity;

import android.content.DialogInterface;

/**
 *
 * @see com.dv.pv.activity.EditFieldActivity
 */
class EditFieldChoiceListener implements android.content.DialogInterface.OnClickListener {

	/** The parent EditFieldActivity */
	final EditFieldActivity activity;

	/**
	 * The constructor.
	 * @param parent The parent EditFieldActivity.
	 */
	EditFieldChoiceListener(final EditFieldActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
			// which is the index of the chosen list item, so it must stay within fieldNames'
			// bounds.
			activity.fieldNameInput.setText(activity.fieldNames[which]);
	}

}
