/*
 * Shows the category grid and wires up its tap, long-press and action-mode callbacks, all of which
 * reach back into this fragment's package fields. The store is a static field set from
 * RecordsListActivity.database in onCreateView, and selectedPosition is a static index written by
 * a long press. The delete dialog, the action mode and deleteSelectedCategory all read both of
 * these. The handler is added to the store in onCreateView and removed in onDestroy.
 */
package com.dv.pv.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dv.database.CardDatabase;
import com.dv.database.CardType;
import com.dv.database.CategoryGridAdapter;
import com.dv.database.FileUtils;
import com.dv.pv.activity.CategoryListActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment {

    /**
     * Static so that the nested dialog fragment, which holds no fragment reference, can reach it.
     * It is null until the first onCreateView.
     */
    static CardDatabase store;
    GridView gridView;
    CategoryGridAdapter adapter;
    Handler handler = new CategoryHandler(this);
    CategoryCallback homeListener;
    /**
     * Index into store.copyTypes() of the long-pressed category. CategoryLongClickListener sets
     * it, and delete and edit read it.
     */
    static int selectedPosition;

    ActionMode.Callback actionModeCallback = new CategoryActionModeCallback(this);

    /**
     * The contextual mode currently shown, or null when there is none. The tap listener finishes
     * it and the callback clears it.
     */
    ActionMode actionMode;

    /**
     * The index is resolved against the store's types at call time, so it relies on that list
     * being unchanged since the long press.
     */
    public static void deleteSelectedCategory() {
        store.deleteType(store.copyTypes().get(selectedPosition).id);
    }

    /**
     * Delete confirmation dialog. The category name goes in as the "title" argument, so it
     * survives recreation through the fragment arguments.
     */
    public static class DeleteCategoryDialog extends DialogFragment {
        public static DeleteCategoryDialog newInstance(String name) {
            DeleteCategoryDialog dcd = new DeleteCategoryDialog();
            Bundle args = new Bundle();
            args.putString("title", name);
            dcd.setArguments(args);
            return dcd;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            // The icon comes from the type at the static selectedPosition, not from the arguments.
            CardType type = store.copyTypes().get(selectedPosition);
            Drawable icon;
            // Type 1 is a custom icon stored as an image file; otherwise a built-in resource
            if (type.iconType == 1)
                icon = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeFile(type.iconPath));
            else
                icon = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), FileUtils.iconResources[type.iconIndex]));

            return new AlertDialog.Builder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(R.string.delete_cat_confirmation)
                .setPositiveButton(R.string.ok, new ConfirmDeleteClickListener(this))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .create();
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the callback and the store registration stops the store from messaging a
        // destroyed fragment.
        homeListener = null;
        store.removeHandler(handler);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CategoryListActivity activity = (CategoryListActivity) getActivity();
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        // Navigation mode 0 is the standard mode, which removes any list or tab navigation left on
        // the shared action bar.
        actionBar.setNavigationMode(0);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.categories);
        setHasOptionsMenu(true);

        View root = inflater.inflate(R.layout.category_grid_layout, null);
        gridView = (GridView) root.findViewById(R.id.category_grid);
        adapter = new CategoryGridAdapter(getActivity());
        // RecordsListActivity must already have created the store. Registering the handler here
        // makes later category loads refresh this grid.
        store = RecordsListActivity.database;
        store.addHandler(handler);
        ArrayList<CardType> items = store.copyTypes();
        adapter.setItems(items);
        // The subtitle is the localized label, a space, then the count; for example, five types
        // give the label followed by " 5".
        actionBar.setSubtitle(getString(R.string.n_categories)+" "+items.size());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new CategoryClickListener(this));
        gridView.setOnItemLongClickListener(new CategoryLongClickListener(this));
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_category, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static interface CategoryCallback {
        public void onHomeClicked();
    }

    public void setHomeListener(CategoryCallback homeListener) {
        this.homeListener = homeListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // homeListener must be set through setHomeListener before the home item is used;
                // onDestroy() sets it back to null.
                homeListener.onHomeClicked();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
