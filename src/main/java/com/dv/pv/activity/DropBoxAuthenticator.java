package com.dv.pv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class DropBoxAuthenticator extends Activity {

    b.a.a.b_2<b.a.a.a.a_2> authHelper;

    public static final b.a.a.d.h.a_2 accessType = b.a.a.d.h.a_2.APP_FOLDER;

    private b.a.a.a.a_2 buildSession() {
        b.a.a.d.g pair = new b.a.a.d.g("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        b.a.a.a.a_2 api;
        String[] stored = DropboxBackupActivity.loadCredentials(this);
        if (stored != null) {
            b.a.a.d.f tokens = new b.a.a.d.f(stored[0], stored[1]);
            api = new b.a.a.a.a_2(pair, accessType, tokens);
        } else {
            api = new b.a.a.a.a_2(pair, accessType);
        }
        return api;
    }

    private void startAuthentication() {
        b.a.a.a.a_2 dropboxApiwithBuildsession = this.buildSession();
        authHelper = new b.a.a.b_2<>(dropboxApiwithBuildsession);
        boolean isauthenticated = dropboxApiwithBuildsession.b();

        if (!isauthenticated) {
            authHelper.c().a(DropBoxAuthenticator.this);
        } else {
            b.a.a.d.i token = dropboxApiwithBuildsession.g();
            Intent result = new Intent();
            result.putExtra("ACCESS_KEY", token.a);
            result.putExtra("ACCESS_SECRET", token.b);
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
            b.a.a.a.a_2 dropboxApi = authHelper.c();
            if (dropboxApi.j()) {
                try {
                    dropboxApi.k();
                    b.a.a.d.i token = dropboxApi.g();
                    Intent result = new Intent();
                    result.putExtra("ACCESS_KEY", token.a);
                    result.putExtra("ACCESS_SECRET", token.b);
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
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            startAuthentication();
        }
    }
}
