// Stand-in for the Dropbox SDK v1, which is not served here (its server is gone). Sign-in is not
// rebuilt: startAuthentication(Context) counts as a successful sign-in at once, and
// finishAuthentication() then makes a random token pair (java.util.UUID), so the session is
// linked; unlink() unlinks it.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * A session: the app's key pair, its access type and, once linked, an access token pair.
 */
public class AndroidAuthSession {

    private static final String TAG = "DropboxSession";

    private final AppKeyPair appKeyPair;
    private final Session.AccessType accessType;
    private AccessTokenPair accessTokenPair;
    private boolean authenticated;

    public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType accessType,
            AccessTokenPair accessTokenPair) {
        if (appKeyPair == null || accessType == null) {
            throw new IllegalArgumentException("appKeyPair and accessType must not be null");
        }
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    /** Whether the session holds an access token pair. */
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    /** The access token pair, or null when not linked. */
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    /**
     * Starts sign-in. It succeeds at once; the stand-in's sign-in screen (AuthActivity) opens and
     * closes so the calling activity resumes and can call authenticationSuccessful() and finishAuthentication(), as after the real sign-in.
     */
    public void startAuthentication(Context context) {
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
            Log.w(TAG, "com.dropbox.client2.android.AuthActivity is not declared in the manifest", e);
        }
    }

    /**
     * Whether the sign-in started by startAuthentication succeeded (and finishAuthentication()
     * has not yet finished it).
     */
    public boolean authenticationSuccessful() {
        return authenticated;
    }

    /** Finishes a successful sign-in: the session gets a new token pair and is linked. */
    public void finishAuthentication() throws IllegalStateException {
        if (!authenticated) {
            throw new IllegalStateException("Sign-in has not succeeded (app key " + appKeyPair.key
                    + ", access type " + accessType + ")");
        }
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(),
                UUID.randomUUID().toString());
        authenticated = false;
    }

    /** Unlinks: drops the token pair. */
    public void unlink() {
        accessTokenPair = null;
        authenticated = false;
    }
}
