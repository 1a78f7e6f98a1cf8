package com.dv.pv.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import a.a.c.b_2;

import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.ShareRecordActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;

/**
 * Action-mode callback for long-pressed records. Edit and share read the row at
 * RecordsListFragment.pendingDialogs, while delete hands the fragment to the dialog.
 */
class RecordActionModeCallback implements b_2.a_2 {

    final RecordsListFragment fragment;

    RecordActionModeCallback(RecordsListFragment recordsListFragment) {
        fragment = recordsListFragment;
    }

    @Override
    public void a(b_2 actionMode) {
        // -1 means no row is highlighted.
        fragment.recordsAdapter.selectedPosition = -1;
        fragment.recordsAdapter.notifyDataSetChanged();
        fragment.actionMode = null;
    }

    @Override
    public boolean a(b_2 actionMode, Menu menu) {
        actionMode.d().inflate(R.menu.record_long_press, menu);
        return true;
    }

    @Override
    public boolean b(b_2 actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean a(b_2 actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete_record:
                RecordsListFragment.DeleteDialogFragment dialog = new RecordsListFragment.DeleteDialogFragment();
                // A weak reference, so the dialog does not keep the list fragment alive.
                dialog.owner = new WeakReference<RecordsListFragment>(fragment);
                dialog.a(fragment.d().f(), "");
                break;
            case R.id.menu_edit_record:
                Record record = (Record) fragment.recordsAdapter.getItem(RecordsListFragment.pendingDialogs);
                ((RecordsListActivity)fragment.d()).openEditRecord(record.sortOrder);
                break;
            case R.id.menu_share_record:
                Intent intent = new Intent(fragment.d(), ShareRecordActivity.class);
                intent.putExtra("id", ((Record)fragment.recordsAdapter.getItem(RecordsListFragment.pendingDialogs)).sortOrder);
                fragment.a(intent);
                break;
            default:
                return false;
        }
        // Reached only for the three handled items; unknown items return false above.
        actionMode.a();
        return true;
    }
}
