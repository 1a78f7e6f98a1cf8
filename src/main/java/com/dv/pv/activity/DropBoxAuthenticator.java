/*
 * Gets a Dropbox access token pair and returns it as the ACCESS_KEY and ACCESS_SECRET extras with
 * RESULT_OK. onResume does the work. On the first resume authHelper is null, so
 * startAuthentication builds a session: stored tokens return at once, and otherwise Dropbox's own
 * login flow starts. When the activity resumes after that flow, authHelper is set, so it completes
 * authentication or finishes with RESULT_CANCELED.
 */
package com.dv.pv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;

public class DropBoxAuthenticator extends Activity {

    DropboxAPI<AndroidAuthSession> authHelper;

    /**
     * APP_FOLDER access limits the session to the app's own folder.
     */
    public static final Session.AccessType accessType = Session.AccessType.APP_FOLDER;

    private AndroidAuthSession buildSession() {
        AppKeyPair pair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession api;
        // A non-null array is read as the key at index 0 and the secret at index 1.
        String[] stored = DropboxBackupActivity.loadCredentials(this);
        if (stored != null) {
            AccessTokenPair tokens = new AccessTokenPair(stored[0], stored[1]);
            api = new AndroidAuthSession(pair, accessType, tokens);
        } else {
            api = new AndroidAuthSession(pair, accessType);
        }
        return api;
    }

    private void startAuthentication() {
        AndroidAuthSession session = this.buildSession();
        authHelper = new DropboxAPI<>(session);
        // A session built with stored tokens is treated as already linked.
        boolean isauthenticated = session.isLinked();

        // Not linked: hands off to Dropbox's login flow. Returning from that flow triggers
        // onResume again, this time with authHelper set.
        if (!isauthenticated) {
            authHelper.getSession().startAuthentication(DropBoxAuthenticator.this);
        } else {
            TokenPair token = session.getAccessTokenPair();
            Intent result = new Intent();
            result.putExtra("ACCESS_KEY", token.key);
            result.putExtra("ACCESS_SECRET", token.secret);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (authHelper != null) {
            AndroidAuthSession session = authHelper.getSession();
            if (session.authenticationSuccessful()) {
                try {
                    session.finishAuthentication();
                    TokenPair token = session.getAccessTokenPair();
                    Intent result = new Intent();
                    result.putExtra("ACCESS_KEY", token.key);
                    result.putExtra("ACCESS_SECRET", token.secret);
                    setResult(RESULT_OK, result);
                    finish();
                } catch (IllegalStateException ex) {
                    String message = "Couldn't authenticate with Dropbox:"
                            + ex.getLocalizedMessage();
                    setResult(RESULT_CANCELED);
                    finish();
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The user came back without completing the flow, so the result is cancelled.
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            startAuthentication();
        }
    }
}
