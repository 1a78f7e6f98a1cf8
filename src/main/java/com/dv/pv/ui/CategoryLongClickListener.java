/*
 * Long-press handler for the category grid. It highlights the pressed cell, starts the category
 * action mode titled with the category's name, and stores the position in
 * CategoryListFragment.selectedPosition for the mode's edit and delete items.
 */
package com.dv.pv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dv.database.CardType;
import com.dv.pv.activity.CategoryListActivity;

class CategoryLongClickListener implements AdapterView.OnItemLongClickListener {

    final CategoryListFragment fragment;

    CategoryLongClickListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.adapter.selectedPosition = position;
        fragment.adapter.notifyDataSetChanged();
        CategoryListActivity activity = (CategoryListActivity)fragment.getActivity();
        fragment.actionMode = activity.startSupportActionMode(fragment.actionModeCallback);
        CardType type = (CardType) fragment.adapter.getItem(position);
        fragment.actionMode.setTitle(type.name);
        CategoryListFragment.selectedPosition = position;
        // Returning true consumes the press, so no ordinary item click follows it.
        return true;
    }
}
