/*
 * OK button of the clear-password dialog. It runs savePassword on the PasswordFragment held by the
 * dialog's weak reference, which saves the empty new password.
 */
package com.dv.pv.ui;

import android.content.DialogInterface;

class ClearPasswordClickListener implements DialogInterface.OnClickListener {

    final PasswordFragment.ClearPasswordDialog dialog;

    ClearPasswordClickListener(PasswordFragment.ClearPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.passwordFragment.get().savePassword();
    }
}
