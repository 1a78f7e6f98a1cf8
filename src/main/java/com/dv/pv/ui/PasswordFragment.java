package com.dv.pv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.o;
import androidx.fragment.app.c_2;
import androidx.fragment.app.g;

import com.dv.database.CardDatabase;
import com.dv.database.NewSettingsActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;

/**
 * Screen to set, change or clear the password. It checks the old password, matching entries and a
 * hint, then saves on a background thread.
 */
public class PasswordFragment extends g {

        EditText oldPassword;
        EditText newPassword;
        EditText confirmPassword;
        EditText hintEdit;

    /**
     * Not cancelable while saving; SettingsFinishRunnable dismisses it when the write is done.
     */
    ProgressDialog progressDialog;

    static public class ClearPasswordDialog extends c_2 {

        /**
         * Held weakly so the dialog does not keep the fragment alive; the click handler reads it
         * with get().
         */
        WeakReference<PasswordFragment> passwordFragment;

        @Override
        public Dialog n(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(d())
                    .setTitle(a(R.string.confirm))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.password_cleared_alert)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new ClearPasswordClickListener(this));
            return builder.create();
        }
    }

    /**
     * Saves the new field as is, even when empty, together with the hint. The store write happens
     * on PasswordChangeThread, not here.
     */
    final void savePassword() {
        String password = newPassword.getText().toString();
        String hint = hintEdit.getText().toString();
        progressDialog.show();
        new PasswordChangeThread(this, password, hint).start();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        f(true);
        ((o) d())
                .k()
                .e(R.string.set_password);

        View root = inflater.inflate(R.layout.changepassword, null);
        oldPassword = (EditText) root.findViewById(R.id.old_password);
        newPassword = (EditText) root.findViewById(R.id.new_password);
        confirmPassword = (EditText) root.findViewById(R.id.confirm_password);
        hintEdit = (EditText) root.findViewById(R.id.hint);

        CardDatabase store = RecordsListActivity.database;
        String password = store.userInfo.password;
        // No password set yet, so there is no old password to ask for
        if(password == null || password.equals("")) {
            root.findViewById(R.id.old_pwd_container).setVisibility(View.GONE);
            oldPassword.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(d());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(a(R.string.saving));
        return root;
    }
    @Override
        public void a(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.change_password, menu);
            super.a(menu, inflater);
        }

        @Override
        public boolean b(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_password_discard:
                        // Inside settings this goes back to the backup screen rather than
                        // finishing, the same rule applied after a save.
                        Activity activity = d();
                        if (activity instanceof NewSettingsActivity) {
                            ((NewSettingsActivity) activity).onBackupSelected();
                        } else {
                            d().finish();
                        }
                        break;
                    case R.id.menu_password_save:
                        EditText focusedEditText = null;
                        // The old password is checked only when its field is shown, which happens
                        // only when a password already exists.
                        String oldPass = oldPassword.getText().toString();
                        CardDatabase recordStore = RecordsListActivity.database;
                        if (oldPassword.getVisibility() == View.VISIBLE && !oldPass
                                        .equals(recordStore.userInfo.password)) {
                            // An empty entry gets a prompt and a wrong one gets a mismatch error;
                            // either way nothing is saved.
                            oldPassword.setError(TextUtils.isEmpty(oldPass)
                                            ? a(R.string.enter_old_password)
                                            : a(R.string.password_mismatch));
                            oldPassword.requestFocus();
                            break;
                        }
                        String password = newPassword.getText().toString();
                        String confirmPass = confirmPassword.getText().toString();
                        String hint = hintEdit.getText().toString();
                        // Both new fields empty with an old password given: ask before clearing the password
                        if(TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPass) &&
                                !TextUtils.isEmpty(oldPass)) {
                            ClearPasswordDialog dialog = new ClearPasswordDialog();
                            // The dialog keeps only a weak link back to this fragment.
                            dialog.passwordFragment = new WeakReference<PasswordFragment>(this);
                            dialog.a(d().f(), "");
                            break;
                        }
                        // Saves when both entries match and either the new password is empty or a
                        // hint is given. Two empty entries with no hint save an empty password.
                        // "abc" twice with hint "x" saves. "abc" twice with no hint asks for a
                        // hint.
                        if (password.equals(confirmPass) && (TextUtils.isEmpty(password) || !TextUtils.isEmpty(hint))) {
                            savePassword();
                        }
                        else {
                            // A mismatch is reported before a missing hint, so only one field
                            // shows an error at a time.
                            if (!password.equals(confirmPass)) {
                                confirmPassword.setError(a(R.string.pwd_err_msg));
                                focusedEditText = confirmPassword;
                            } else if (!TextUtils.isEmpty(password) && TextUtils.isEmpty(hint)) {
                                hintEdit.setError(a(R.string.give_hint));
                                focusedEditText = hintEdit;
                            }
                            if (focusedEditText != null)
                                focusedEditText.requestFocus();
                        }
                        break;
                }
                return super.b(item);
            }
    }
