/*
 * Handler that CategoryListFragment registers with the shared store. On the categories-loaded
 * message it reloads the grid adapter from a copy of the store's types and sets the action-bar
 * subtitle to the category count.
 */
package com.dv.pv.ui;

import android.os.Handler;
import android.os.Message;

import com.dv.database.CardType;
import com.dv.pv.activity.CategoryListActivity;
import com.gs.saveit.R;

import java.util.ArrayList;

class CategoryHandler extends Handler {

    final CategoryListFragment fragment;

    CategoryHandler(CategoryListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored. The code constant is defined in RecordsListFragment.
        if (msg.what == RecordsListFragment.CATEGORIES_LOADED) {
            ArrayList<CardType> items = CategoryListFragment.store.copyTypes();
            fragment.adapter.setItems(items);
            fragment.adapter.notifyDataSetChanged();
            CategoryListActivity categoryListActivity = (CategoryListActivity) fragment.getActivity();
            categoryListActivity.getSupportActionBar().setSubtitle(fragment.getString(R.string.n_categories)+" "+items.size());
        }
    }
}
