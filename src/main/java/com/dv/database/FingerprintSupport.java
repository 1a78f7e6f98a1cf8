/*
 * Static helpers over FingerprintManagerCompat that AuthenticationActivity uses to decide whether
 * to offer fingerprint or biometric unlock. Each call builds a fresh compat instance from the
 * given context.
 */
package com.dv.database;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintSupport {

    public static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);

        return managerCompat.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context) {
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);

        return managerCompat.isHardwareDetected();
    }
}
