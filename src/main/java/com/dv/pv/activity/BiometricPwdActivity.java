/*
 * Guards the app with a password. onCreate opens CardDatabase. If the user info is not loaded yet,
 * it starts an UnlockRunnable on a new thread and returns without a layout, and UnlockHandler
 * finishes the job when it gets message 3. If the info is already loaded, an empty password skips
 * the prompt. Otherwise the password form is shown and checked on OK. onAuthenticated reads the
 * "whyamilaunched" extra: 0 opens the records list, or the terms page if terms are not yet
 * accepted. In every case the activity then finishes.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dv.database.AuthenticationActivity;
import com.dv.database.CardDatabase;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;

public class BiometricPwdActivity extends AuthenticationActivity implements View.OnClickListener {

    Button okButton;
    Button hintButton;
    EditText passwordField;
    public CardDatabase storage;
    /**
     * Holds the activity through a WeakReference, so a pending message does not keep a destroyed
     * activity in memory.
     */
    BiometricPwdActivity.UnlockHandler handler;
    Vibrator vibrator;
    int launchReason = 0;
    String placeholderText = "";
    /**
     * When true, onCreate skips the user-info checks and goes straight to the password form.
     */
    boolean skipLookup = false;

    private void launchRecords() {
        startActivity(new Intent(this, RecordsListActivity.class));
    }

    /**
     * Opens the terms page bundled in assets. The "fromlaunch" and "tos" flags tell
     * WebViewActivity it was opened from this launch flow.
     */
    private void launchTos() {
        Intent i;
        i = new Intent(this, WebViewActivity.class);
        i.putExtra("fromlaunch", true);
        i.putExtra("tos", true);
        i.putExtra("title", getString(R.string.terms_of_use));
        i.putExtra("url", "file:///android_asset/tos_pvlite.html");
        startActivity(i);
    }

    private void bindViews() {
        okButton = (Button) findViewById(R.id.ok);
        hintButton = (Button) findViewById(R.id.hint);
        passwordField = (EditText) findViewById(R.id.password);
        okButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        passwordField.setOnKeyListener(new PasswordKeyListener(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back broadcasts QUIT_ACTION before normal key handling continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent(QUIT_ACTION));
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                String pwd = passwordField.getText().toString();
                // A plain string compare against the stored password. On a mismatch the field is
                // cleared, an error is shown and the phone vibrates for 50 ms.
                if (pwd.equals(storage.userInfo.password)) {
                    onAuthenticated();
                } else {
                    passwordField.setText("");
                    passwordField.setError(getString(R.string.incorrect_password));
                    vibrator.vibrate(50);
                }
                break;
            case R.id.hint:
                Toast.makeText(this, storage.userInfo.hint, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.Theme_Green_NoActionbar);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        handler = new BiometricPwdActivity.UnlockHandler();
        handler.activityRef = new WeakReference<BiometricPwdActivity>(this);
        launchReason = getIntent().getIntExtra("whyamilaunched", 0);
        storage = new CardDatabase(this);
        // Not loaded yet: the load runs on a worker thread, and the form is set up later in
        // UnlockHandler.
        if (!skipLookup) {
            if (!storage.userInfoLoaded) {
                Thread thread = new Thread(new UnlockRunnable(this));
                thread.start();
                return;
            } else {
                String pwd = storage.userInfo.password;
                // no password set: nothing to ask for
                if (pwd == null || pwd.equals("")) {
                    onAuthenticated();
                    return;
                }
            }
        }
        setContentView(R.layout.enterpassword_new);
        bindViews();
        // Called only after bindViews, so authentication starts with the form already in place.
        super.initAuthentication();
    }

    @Override
    protected void onDestroy() {
        // The handler is removed before flushing so the database no longer delivers messages to
        // this activity after destruction.
        storage.removeHandler(handler);
        storage.flush();
        super.onDestroy();
    }

    @Override
    public void onAuthenticated() {

        // 0 is the default when no extra is given. Values other than 0 only reach the final
        // finish.
        if (launchReason == 0) {
            if (WebViewActivity.isTermsAccepted(this))
                launchRecords();
            else
                launchTos();
        } else if (launchReason == 2) {
            finish();
        }
        finish();
    }

    static class UnlockHandler extends Handler {

        WeakReference<BiometricPwdActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            BiometricPwdActivity activity = activityRef.get();
            // Message 3 mirrors onCreate's loaded branch. TextUtils.isEmpty treats both null and
            // "" as no password.
            if (msg.what == 3) {
                if (TextUtils.isEmpty(activity.storage.userInfo.password)) {
                    activity.onAuthenticated();
                } else {
                    activity.setContentView(R.layout.enterpassword_new);
                    activity.bindViews();
                    activity.initAuthentication();
                }
            }
            super.handleMessage(msg);
        }
    }
}
