/*
 * Hosts RecordEditorFragment for adding or editing a record. The "id" extra is forwarded in the
 * arguments only when present. The activity assigns itself to the fragment's public listener field
 * and closes when editing finishes. Back closes directly only while the fragment's form is empty,
 * and otherwise asks the fragment to show its discard dialog.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dv.pv.ui.RecordEditorFragment;
import com.gs.saveit.R;

public class AddEditRecordActivity extends androidx.appcompat.app.AppCompatActivity implements RecordEditorFragment.OnEditFinishedListener {

    RecordEditorFragment recordFragment;

    private void setupFragment() {
        Intent intent = getIntent();
        // -1 means no id was passed, and then the arguments stay empty.
        int id = intent.getIntExtra("id", -1);
        recordFragment = new RecordEditorFragment();
        // Set before the transaction commits, so onEditFinished can reach this activity as soon as
        // the fragment is attached.
        recordFragment.listener = this;
        Bundle args = new Bundle();
        if (id != -1)
            args.putInt("id", id);
        recordFragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, recordFragment, "recordslist");
        transaction.commit();
    }

    @Override
    public void onEditFinished() {
        finish();
    }

    /**
     * Called from onCreate before setContentView. It always applies the green theme.
     */
    void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int theme = prefs.getInt("theme", 0);
        this.setTheme(R.style.Theme_Green);
    }

    @Override
    public void onBackPressed() {
        // Depends on setupFragment having run in onCreate.
        if (recordFragment.isFormEmpty()) {
            super.onBackPressed();
        } else {
            recordFragment.showDiscardDialog();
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
