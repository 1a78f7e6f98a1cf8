/*
 * Logs "Canceled" when the signal that showBiometricPrompt passes to the prompt is cancelled.
 */
package com.dv.database;

import android.os.CancellationSignal;

class CancelSignalListener implements CancellationSignal.OnCancelListener {
    final AuthenticationActivity activity;

    CancelSignalListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        FileUtils.log("Canceled");
    }
}
