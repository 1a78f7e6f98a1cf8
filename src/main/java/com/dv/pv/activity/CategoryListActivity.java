/*
 * Shows CategoryListFragment in the container and forwards the "id" extra only when present. The
 * activity is the fragment's home listener and finishes on home. Both openAddCategory and the add
 * menu item start AddEditCategory, the first with an explicit id and the second without one.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.dv.pv.ui.CategoryListFragment;
import com.gs.saveit.R;

public class CategoryListActivity extends BaseActivity implements CategoryListFragment.CategoryCallback {

    CategoryListFragment listFragment;

    private void setupFragment() {
        Intent intent = getIntent();
        int id = intent.getIntExtra("id", -1);
        listFragment = new CategoryListFragment();
        Bundle args = new Bundle();
        // -1 is the missing-extra sentinel, and then no id argument is set.
        if (id != -1)
            args.putInt("id", id);
        listFragment.setArguments(args);
        listFragment.setHomeListener(this);
        androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, listFragment, "recordslist");
        transaction.commit();
    }

    @Override
    public void onHomeClicked() {
        this.finish();
    }

    /**
     * Always puts the given id. Passing -1 acts like no id, because AddEditCategory drops -1.
     */
    public void openAddCategory(int id) {
        Intent intent = new Intent(this, AddEditCategory.class);
        intent.putExtra("id", id);
        this.startActivity(intent);
    }

    /**
     * Called in onCreate before setContentView. It always sets the green theme.
     */
    @Override
    void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int theme = prefs.getInt("theme", 0);
        this.setTheme(R.style.Theme_Green);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_main);
        setupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // No id extra is passed, so AddEditCategory reads the default of -1.
        if (itemId == R.id.menu_add_category) {
            Intent intent = new Intent(this, AddEditCategory.class);
            this.startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
