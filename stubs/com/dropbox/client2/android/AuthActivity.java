// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone). Sign-in is not
// rebuilt: this screen, which AndroidAuthSession.startAuthentication(Context) opens, closes at once, so the activity that started
// sign-in resumes and finishes it (declare it in the manifest, as the real SDK's AuthActivity).
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The sign-in screen: the sign-in has already succeeded (AndroidAuthSession.startAuthentication), so it closes at once.
 */
public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
