/*
 * Finishes the RecordShareFragment's action mode as soon as a share target is chosen, so the
 * marked records are unchecked through onDestroyActionMode.
 */
package com.dv.pv.ui;

import android.content.Intent;

import androidx.appcompat.widget.ShareActionProvider;

class ShareHistoryListener implements ShareActionProvider.OnShareTargetSelectedListener {

    final ShareActionCallback owner;

    ShareHistoryListener(ShareActionCallback owner) {
        this.owner = owner;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        owner.owner.actionMode.finish();
        return false;
    }
}
