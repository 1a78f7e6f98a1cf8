/*
 * Click handler for the "use biometric" link: it stores use_pin as false, committing
 * synchronously, then opens the biometric prompt again.
 */
package com.dv.database;

import android.view.View;

class DisablePinClickListener implements View.OnClickListener {
    final AuthenticationActivity activity;

    DisablePinClickListener(final AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.prefs.edit().putBoolean("use_pin", false).commit();
        activity.showBiometricPrompt();
    }
}
