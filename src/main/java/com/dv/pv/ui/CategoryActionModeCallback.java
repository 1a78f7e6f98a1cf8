/*
 * Contextual action mode for a long-pressed category, started by CategoryLongClickListener. Its
 * menu offers delete and edit. Both read the category at CategoryListFragment.selectedPosition
 * from a fresh copy of the store's types, so that static field must be set before the mode is
 * used. Ending the mode clears the grid highlight and the fragment's actionMode reference.
 */
package com.dv.pv.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dv.database.CardType;
import com.dv.pv.activity.CategoryListActivity;
import com.gs.saveit.R;

class CategoryActionModeCallback implements ActionMode.Callback {

    final CategoryListFragment fragment;

    CategoryActionModeCallback(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.edit_delete_category, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework that the menu was not changed on this prepare pass.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        if (actionMode != null) {
            // Only the mode the fragment currently holds resets the highlight, so a stale mode
            // ending cannot clear a newer selection.
            if (actionMode.equals(fragment.actionMode)) {
                fragment.adapter.selectedPosition = -1;
                fragment.adapter.notifyDataSetChanged();
                fragment.actionMode = null;
            }
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_category:
                CardType type = CategoryListFragment.store.copyTypes().get(CategoryListFragment.selectedPosition);
                CategoryListFragment.DeleteCategoryDialog.newInstance(type.name).show(fragment.getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.menu_edit_category:
                type = CategoryListFragment.store.copyTypes().get(CategoryListFragment.selectedPosition);
                ((CategoryListActivity) fragment.getActivity()).openAddCategory(type.id);
                break;
            default:
                return false;
        }
        // Both handled items end the mode, which runs onDestroyActionMode and clears the
        // selection. Unknown items return false without finishing it.
        actionMode.finish();
        return true;
    }
}
