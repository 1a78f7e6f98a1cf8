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

import a.a.c.b_2;
import androidx.fragment.app.c_2;
import androidx.fragment.app.g;

import com.dv.database.CardDatabase;
import com.dv.database.CardType;
import com.dv.database.CategoryGridAdapter;
import com.dv.database.FileUtils;
import com.dv.pv.activity.CategoryListActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.util.ArrayList;

/**
 * Grid of card categories with a long-press action mode for edit and delete. The store and
 * selected position are static so the listeners and the delete dialog share them.
 */
public class CategoryListFragment extends g {

    /**
     * Assigned when the view is built; the static helpers below need it set first.
     */
    static CardDatabase store;
    GridView gridView;
    CategoryGridAdapter adapter;
    Handler handler = new CategoryHandler(this);
    CategoryCallback homeListener;
    /**
     * Index into copyTypes() of the long-pressed category, read by the delete dialog and the menu
     * actions.
     */
    static int selectedPosition;

    b_2.a_2 actionModeCallback = new CategoryActionModeCallback(this);

    b_2 actionMode;

    /**
     * Removes the type at selectedPosition; the type order must not change between the long press
     * and this call, or a different type is removed.
     */
    public static void deleteSelectedCategory() {
        store.deleteType(((CardType) store.copyTypes().get(selectedPosition)).id);
    }

    public static class DeleteCategoryDialog extends c_2 {
        public static DeleteCategoryDialog newInstance(String name) {
            DeleteCategoryDialog dcd = new DeleteCategoryDialog();
            Bundle args = new Bundle();
            // The name goes in the arguments bundle so the title is still there if the dialog is
            // recreated.
            args.putString("title", name);
            dcd.m(args);
            return dcd;
        }

        @Override
        public Dialog n(Bundle savedInstanceState) {
            String title = i().getString("title");
            // The icon comes from the currently selected type, not from the arguments.
            CardType type = (CardType) store.copyTypes().get(selectedPosition);
            Drawable icon;
            // Type 1 is a custom icon stored as an image file; otherwise a built-in resource
            if (type.iconType == 1)
                icon = new BitmapDrawable(u(),
                        BitmapFactory.decodeFile(type.iconPath));
            else
                icon = new BitmapDrawable(u(),
                        BitmapFactory.decodeResource(u(), FileUtils.iconResources[type.iconIndex]));

            return new AlertDialog.Builder(d())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(R.string.delete_cat_confirmation)
                .setPositiveButton(R.string.ok, new ConfirmDeleteClickListener(this))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .create();
        }
    }

    @Override
    public void L() {
        homeListener = null;
        // Pairs with addHandler during view creation, so the store stops sending messages to this
        // fragment.
        store.removeHandler(handler);
        super.L();
    }

    @Override
    public void Q() {
        super.Q();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CategoryListActivity activity = (CategoryListActivity) d();
        androidx.appcompat.app.a_2 actionBar = activity.k();
        actionBar.d(0);
        actionBar.e(true);
        actionBar.d(true);
        actionBar.e(R.string.categories);
        f(true);

        View root = inflater.inflate(R.layout.category_grid_layout, null);
        gridView = (GridView) root.findViewById(R.id.category_grid);
        adapter = new CategoryGridAdapter(d());
        // The store must be assigned before addHandler and copyTypes below.
        store = RecordsListActivity.database;
        store.addHandler(handler);
        ArrayList<CardType> items = store.copyTypes();
        adapter.setItems(items);
        // Same label format the handler writes on later updates.
        actionBar.a(a(R.string.n_categories)+" "+items.size());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new CategoryClickListener(this));
        gridView.setOnItemLongClickListener(new CategoryLongClickListener(this));
        return root;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_category, menu);
        super.a(menu, inflater);
    }

    public static interface CategoryCallback {
        public void onHomeClicked();
    }

    public void setHomeListener(CategoryCallback homeListener) {
        this.homeListener = homeListener;
    }

    @Override
    public boolean b(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // homeListener must be set through setHomeListener before the home item is used;
                // L() sets it back to null.
                homeListener.onHomeClicked();
                break;
        }
        return super.b(item);
    }
}
