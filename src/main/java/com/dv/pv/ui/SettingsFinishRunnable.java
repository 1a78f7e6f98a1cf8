/*
 * UI-thread step that runs after PasswordChangeThread saves. It dismisses the owner's progress
 * dialog, then leaves the password screen through onBackupSelected inside NewSettingsActivity, or
 * by finishing any other host activity.
 */
package com.dv.pv.ui;

import android.app.Activity;

import com.dv.database.NewSettingsActivity;

class SettingsFinishRunnable implements Runnable {

    final PasswordChangeThread thread;

    SettingsFinishRunnable(PasswordChangeThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.owner.progressDialog.dismiss();
        Activity activity = thread.owner.getActivity();
        if (activity instanceof NewSettingsActivity) {
            ((NewSettingsActivity) activity).onBackupSelected();
        } else {
            activity.finish();
        }
    }
}
