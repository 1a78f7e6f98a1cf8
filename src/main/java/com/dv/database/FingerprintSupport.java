package com.dv.database;

import android.content.Context;

import a.f.c.a.a_2;

/**
 * Static helpers that keep no state between calls.
 */
public class FingerprintSupport {

    public static boolean hasEnrolledFingerprints(Context context) {
        a_2 managerCompat = a_2.a(context);

        return managerCompat.a();
    }

    public static boolean isHardwareDetected(Context context) {
        a_2 managerCompat = a_2.a(context);

        return managerCompat.b();
    }
}
