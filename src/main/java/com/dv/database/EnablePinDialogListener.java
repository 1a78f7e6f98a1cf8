/*
 * Negative-button handler of the biometric prompt: it stores use_pin as true with a synchronous
 * commit, then calls showRegularFingerprint.
 */
package com.dv.database;

import android.content.DialogInterface;

class EnablePinDialogListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    EnablePinDialogListener(final AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.prefs.edit().putBoolean("use_pin", true).commit();
        activity.showRegularFingerprint();
    }
}
