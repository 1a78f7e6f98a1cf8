/*
 * Settings screen loaded from R.xml.settings. onCreate runs the beforeInit hook and then
 * initPreferences, which attaches click handlers to the password and backup entries and makes this
 * activity the change listener for password, backup, theme and timeout. Theme and timeout changes
 * update the summary to the matching display name. onResume refreshes the password summary, and a
 * quit receiver registered in onCreate is removed in onDestroy.
 */
package com.dv.database;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dv.pv.activity.BaseActivity;
import com.dv.pv.activity.EditPasswordActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

/**
 * Activity for editing the application settings.
 *
 */
public class NewSettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    private BroadcastReceiver quitReceiver;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        beforeInit();
        initPreferences();

        // Like every other screen, this one closes when the app quits.
        quitReceiver = new BaseActivity.QuitReceiver(this);
        BaseActivity.registerAppReceiver(this, quitReceiver, BaseActivity.QUIT_ACTION);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preference passwordPref = findPreference("set_password");
        // Read on every resume so the summary is current after returning from
        // EditPasswordActivity; an empty password means none is set.
        if (RecordsListActivity.database.userInfo.password.equals("")) {
            passwordPref.setSummary(R.string.password_not_set);
        } else {
            passwordPref.setSummary("*****");
        }
    }

    /**
     * Empty hook that runs before the preferences are loaded.
     */
    void beforeInit() {
    }

    void initPreferences() {
        // The findPreference calls below expect the keys set_password, backup, theme and timeout
        // in this XML; a missing key gives null and a crash on the next call.
        addPreferencesFromResource(R.xml.settings);

        // Password
        Preference passwordPref = findPreference("set_password");
        passwordPref.setOnPreferenceClickListener(new SettingsClickListener(this));
        passwordPref.setOnPreferenceChangeListener(this);

        // Backup
        Preference backupPref = findPreference("backup");
        backupPref.setOnPreferenceClickListener(new BackupClickListener(this));
        backupPref.setOnPreferenceChangeListener(this);

        // Theme
        Preference themePref = findPreference("theme");
        themePref.setOnPreferenceChangeListener(this);

        // Timeout
        Preference timeoutPref = findPreference("timeout");
        timeoutPref.setOnPreferenceChangeListener(this);
    }

    /**
     * Opens the password editor; onResume updates the summary on return.
     */
    public void openPasswordEditor() {
        Intent intent = new Intent(this, EditPasswordActivity.class);
        startActivity(intent);
    }

    public void onBackupSelected() {
    }

    public void onPasswordCleared() {
    }

    /**
     * names and values are parallel arrays. If newValue equals values[2], the summary becomes
     * names[2]; with no match the old summary stays. Returning true in every case lets every
     * change be saved.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("theme".equals(preference.getKey())) {
            String names[] = getResources().getStringArray(R.array.theme_names);
            String values[] = getResources().getStringArray(R.array.theme_values);
            for (int i = 0; i < values.length; i++) {

                if (values[i].equals(newValue)) {
                    preference.setSummary(names[i]);
                    break;
                }
            }
        }

        if ("timeout".equals(preference.getKey())) {
            String names[] = getResources().getStringArray(R.array.timeout_names);
            String values[] = getResources().getStringArray(R.array.timeout_values);
            for (int i = 0; i < values.length; i++) {

                if (values[i].equals(newValue)) {
                    preference.setSummary(names[i]);
                    break;
                }
            }
        }

        return true;
    }
}
