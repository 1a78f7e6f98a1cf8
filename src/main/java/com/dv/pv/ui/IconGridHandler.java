/*
 * Handler that, for any message, reloads the store's icons and refreshes the icon grid.
 * SaveIconRunnable sends it one message after each import attempt.
 */
package com.dv.pv.ui;

import android.os.Handler;
import android.os.Message;

class IconGridHandler extends Handler {

    final IconGridFragment fragment;

    IconGridHandler(IconGridFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.store.loadIcons();
        fragment.adapter.notifyDataSetChanged();
        super.handleMessage(msg);
    }
}
