// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone). Sign-in is not
// rebuilt: a(Context) counts as a successful sign-in at once, and k() then makes a random token
// pair (java.util.UUID), so the session is linked; i() unlinks it.
package b.a.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import b.a.a.d.f;
import b.a.a.d.g;
import b.a.a.d.h;

/**
 * A session: the app's key pair, its access type and, once linked, an access token pair.
 * b() says whether it is linked, g() gives the token pair, a(Context) starts sign-in, j() says
 * whether sign-in succeeded, k() finishes it and i() unlinks.
 */
public class a_2 {

    private static final String TAG = "DropboxSession";

    private final g appKeyPair;
    private final h.a_2 accessType;
    private f accessTokenPair;
    private boolean authenticated;

    public a_2(g appKeyPair, h.a_2 accessType) {
        this(appKeyPair, accessType, null);
    }

    public a_2(g appKeyPair, h.a_2 accessType, f accessTokenPair) {
        if (appKeyPair == null || accessType == null) {
            throw new IllegalArgumentException("appKeyPair and accessType must not be null");
        }
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    /** Whether the session holds an access token pair. */
    public boolean b() {
        return accessTokenPair != null;
    }

    /** The access token pair, or null when not linked. */
    public f g() {
        return accessTokenPair;
    }

    /**
     * Starts sign-in. It succeeds at once; the stand-in's sign-in screen (AuthActivity) opens and
     * closes so the calling activity resumes and can call j() and k(), as after the real sign-in.
     */
    public void a(Context context) {
        authenticated = true;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without the screen in the manifest the sign-in still counts; the caller sees it
            // when it next resumes.
            Log.w(TAG, "b.a.a.a.AuthActivity is not declared in the manifest", e);
        }
    }

    /** Whether the sign-in started by a(Context) succeeded (and k() has not yet finished it). */
    public boolean j() {
        return authenticated;
    }

    /** Finishes a successful sign-in: the session gets a new token pair and is linked. */
    public void k() throws IllegalStateException {
        if (!authenticated) {
            throw new IllegalStateException("Sign-in has not succeeded (app key " + appKeyPair.a
                    + ", access type " + accessType + ")");
        }
        accessTokenPair = new f(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        authenticated = false;
    }

    /** Unlinks: drops the token pair. */
    public void i() {
        accessTokenPair = null;
        authenticated = false;
    }
}
