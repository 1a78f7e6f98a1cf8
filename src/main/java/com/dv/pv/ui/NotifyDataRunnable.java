/*
 * Runnable that refreshes the drawer adapter of the fragment held by the given RecordCountTask.
 */
package com.dv.pv.ui;

class NotifyDataRunnable implements Runnable {

    final RecordCountTask holder;

    NotifyDataRunnable(RecordCountTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.drawerAdapter.notifyDataSetChanged();
    }
}
