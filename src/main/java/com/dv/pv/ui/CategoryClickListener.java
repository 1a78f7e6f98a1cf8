/*
 * Tap handler for the category grid. It finishes any open action mode, then calls
 * CategoryListActivity.openAddCategory with the tapped category's id.
 */
package com.dv.pv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dv.database.CardType;
import com.dv.pv.activity.CategoryListActivity;

class CategoryClickListener implements AdapterView.OnItemClickListener {

    final CategoryListFragment fragment;

    CategoryClickListener(CategoryListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes a fresh copy of the store's types, so it relies on the grid showing
        // them in that same order.
        CardType type = CategoryListFragment.store.copyTypes().get(position);
        if(fragment.actionMode != null) fragment.actionMode.finish();
        ((CategoryListActivity)fragment.getActivity()).openAddCategory(type.id);
    }
}
