package com.dv.pv.ui;

import android.content.Intent;

import androidx.appcompat.widget.ta;

class ShareHistoryListener implements ta.a_2 {

    final ShareActionCallback owner;

    ShareHistoryListener(ShareActionCallback owner) {
        this.owner = owner;
    }

    @Override
    public boolean a(ta source, Intent intent) {
        // Choosing a share target finishes the owner's action mode, which clears all share
        // checkboxes.
        owner.owner.actionMode.a();
        return false;
    }
}
