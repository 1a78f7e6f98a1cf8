/*
 * Hosts CategoryEditFragment in the container view. The fragment's arguments carry the "id" extra
 * only when the launching intent supplied one. The activity is the fragment's discard listener and
 * finishes when a discard is confirmed. Back leaves at once only while the fragment reports an
 * empty form; otherwise the fragment is asked to show its discard dialog.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dv.pv.ui.CategoryEditFragment;
import com.gs.saveit.R;

public class AddEditCategory extends BaseActivity implements CategoryEditFragment.DiscardListener {

    CategoryEditFragment listFragment;

    private void setupFragment() {
        Intent intent = getIntent();
        // -1 marks a missing extra, and in that case no id is put in the arguments.
        int id = intent.getIntExtra("id", -1);
        listFragment = new CategoryEditFragment();
        Bundle args = new Bundle();
        if (id != -1)
            args.putInt("id", id);
        listFragment.setArguments(args);
        listFragment.setListener(this);
        androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, listFragment, "recordslist");
        transaction.commit();
    }

    @Override
    public void onDiscard() {
        this.finish();
    }

    /**
     * Runs from onCreate before setContentView, so the layout is inflated with the theme. It
     * always applies the green theme.
     */
    @Override
    void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int theme = prefs.getInt("theme", 0);
        this.setTheme(R.style.Theme_Green);
    }

    @Override
    public void onBackPressed() {
        // Relies on listFragment having been created by setupFragment during onCreate.
        if (listFragment.isFormEmpty()) {
            super.onBackPressed();
        } else {
            listFragment.showDiscardDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_main);
        setupFragment();
    }
}
