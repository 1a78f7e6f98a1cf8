/*
 * Background thread that saves the new password and hint to the shared store, passing null as the
 * first argument. It then posts SettingsFinishRunnable to the UI thread.
 */
package com.dv.pv.ui;

import com.dv.database.CardDatabase;
import com.dv.pv.activity.RecordsListActivity;

class PasswordChangeThread extends Thread {

    final PasswordFragment owner;
    final String password;
    final String hint;

    PasswordChangeThread(PasswordFragment owner, String password, String hint) {
        this.owner = owner;
        this.password = password;
        this.hint = hint;
    }

    @Override
    public void run() {
        CardDatabase store = RecordsListActivity.database;
        store.saveUserInfo(null, password, hint);
        owner.getActivity().runOnUiThread(new SettingsFinishRunnable(this));
    }
}
