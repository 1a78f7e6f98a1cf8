/*
 * Form for setting, changing or clearing the app password and its hint. The save menu item checks,
 * in order: the old password when its field shows, then the clear case, then matching new fields
 * with a hint. A valid form reaches savePassword, which shows a progress dialog and starts
 * PasswordChangeThread. That thread's finish runnable dismisses the dialog and leaves the screen
 * the same way as the discard item: onBackupSelected inside NewSettingsActivity, or finish
 * anywhere else.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dv.database.CardDatabase;
import com.dv.database.NewSettingsActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;

public class PasswordFragment extends Fragment {

        EditText oldPassword;
        EditText newPassword;
        EditText confirmPassword;
        EditText hintEdit;

    /**
     * savePassword shows it and SettingsFinishRunnable dismisses it. It cannot be cancelled, so
     * the user waits for the save.
     */
    ProgressDialog progressDialog;

    static public class ClearPasswordDialog extends DialogFragment {

        /**
         * Weak, so the dialog does not keep the form alive. The caller sets it right after
         * construction rather than through the fragment arguments.
         */
        WeakReference<PasswordFragment> passwordFragment;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.confirm))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.password_cleared_alert)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new ClearPasswordClickListener(this));
            return builder.create();
        }
    }

    /**
     * Takes the new password and hint straight from the fields, so callers must validate them
     * first. The clear path arrives here with an empty password.
     */
    final void savePassword() {
        String password = newPassword.getText().toString();
        String hint = hintEdit.getText().toString();
        progressDialog.show();
        new PasswordChangeThread(this, password, hint).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle(R.string.set_password);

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
            // Hiding the old-password field also makes the save check skip it, because that check
            // tests the field's visibility.
            oldPassword.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.saving));
        return root;
    }
    @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.change_password, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_password_discard:
                        Activity activity = getActivity();
                        if (activity instanceof NewSettingsActivity) {
                            ((NewSettingsActivity) activity).onBackupSelected();
                        } else {
                            getActivity().finish();
                        }
                        break;
                    case R.id.menu_password_save:
                        EditText focusedEditText = null;
                        String oldPass = oldPassword.getText().toString();
                        CardDatabase recordStore = RecordsListActivity.database;
                        // While the old-password field shows, the entry must equal the stored
                        // password. An empty entry gets the enter-old-password error and any other
                        // mismatch gets the mismatch error.
                        if (oldPassword.getVisibility() == View.VISIBLE && !oldPass
                                        .equals(recordStore.userInfo.password)) {
                            oldPassword.setError(TextUtils.isEmpty(oldPass)
                                            ? getString(R.string.enter_old_password)
                                            : getString(R.string.password_mismatch));
                            oldPassword.requestFocus();
                            // This break leaves the switch but still reaches the superclass call
                            // below.
                            break;
                        }
                        String password = newPassword.getText().toString();
                        String confirmPass = confirmPassword.getText().toString();
                        String hint = hintEdit.getText().toString();
                        // Both new fields empty with an old password given: ask before clearing the password
                        if(TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPass) &&
                                !TextUtils.isEmpty(oldPass)) {
                            // The dialog's OK button runs savePassword with the empty new fields.
                            ClearPasswordDialog dialog = new ClearPasswordDialog();
                            dialog.passwordFragment = new WeakReference<PasswordFragment>(this);
                            dialog.show(getActivity().getSupportFragmentManager(), "");
                            break;
                        }
                        // Saves only when both fields match and either the password is empty or a
                        // hint is given. For example, "a"/"a" with hint "h" saves, while "a"/"a"
                        // with no hint asks for a hint. An empty pair reaches this point only when
                        // no old password was typed, and it saves an empty password.
                        if (password.equals(confirmPass) && (TextUtils.isEmpty(password) || !TextUtils.isEmpty(hint))) {
                            savePassword();
                        }
                        else {
                            // Only one error is shown per attempt, and a mismatch is reported
                            // before a missing hint.
                            if (!password.equals(confirmPass)) {
                                confirmPassword.setError(getString(R.string.pwd_err_msg));
                                focusedEditText = confirmPassword;
                            } else if (!TextUtils.isEmpty(password) && TextUtils.isEmpty(hint)) {
                                hintEdit.setError(getString(R.string.give_hint));
                                focusedEditText = hintEdit;
                            }
                            if (focusedEditText != null)
                                focusedEditText.requestFocus();
                        }
                        break;
                }
                return super.onOptionsItemSelected(item);
            }
    }
