/*
 * Receives BiometricPrompt results for AuthenticationActivity. It logs errors, help and success,
 * and forwards a success to onAuthenticated before passing the result to the base callback; a
 * failed attempt goes straight to the base class.
 */
package com.dv.database;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.P)
class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    final AuthenticationActivity activity;

    BiometricAuthCallback(AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(final int errorCode, final CharSequence errString) {
        FileUtils.log("onAuthenticationError");
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
        FileUtils.log("onAuthenticationHelp");
        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        FileUtils.log("onAuthenticationSucceeded");
        // The unlock runs before the base callback is invoked.
        activity.onAuthenticated();
        super.onAuthenticationSucceeded(result);
    }
}
