/*
 * Handles the contextual menu that RecordLongClickListener starts with this callback. Delete opens
 * RecordsListFragment.DeleteDialogFragment holding a weak reference to the fragment. Edit asks
 * RecordsListActivity to open the record by id. Share starts ShareRecordActivity with the record's
 * id in the "id" extra. After any handled item the mode finishes, and its teardown clears the row
 * highlight and the fragment's actionMode field.
 */
package com.dv.pv.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.ShareRecordActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;

/**
 * Action-mode callback for long-pressed records. Edit and share read the row at
 * RecordsListFragment.longPressedPosition, while delete hands the fragment to the dialog.
 */
class RecordActionModeCallback implements ActionMode.Callback {

    final RecordsListFragment fragment;

    RecordActionModeCallback(RecordsListFragment recordsListFragment) {
        fragment = recordsListFragment;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Unlike the category callback, this resets unconditionally, whichever mode is ending.
        fragment.recordsAdapter.selectedPosition = -1;
        fragment.recordsAdapter.notifyDataSetChanged();
        fragment.actionMode = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.record_long_press, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete_record:
                RecordsListFragment.DeleteDialogFragment dialog = new RecordsListFragment.DeleteDialogFragment();
                // The owner is set before show, because the dialog receives it only through this
                // field.
                dialog.owner = new WeakReference<RecordsListFragment>(fragment);
                dialog.show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.menu_edit_record:
                // The row comes from the static longPressedPosition, so it must still match the
                // adapter's rows when the item is tapped.
                Record record = (Record) fragment.recordsAdapter.getItem(RecordsListFragment.longPressedPosition);
                ((RecordsListActivity)fragment.getActivity()).openEditRecord(record.id);
                break;
            case R.id.menu_share_record:
                Intent intent = new Intent(fragment.getActivity(), ShareRecordActivity.class);
                intent.putExtra("id", ((Record)fragment.recordsAdapter.getItem(RecordsListFragment.longPressedPosition)).id);
                fragment.startActivity(intent);
                break;
            default:
                return false;
        }
        actionMode.finish();
        return true;
    }
}
