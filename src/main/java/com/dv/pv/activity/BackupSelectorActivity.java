/*
 * Lists backup destinations, each with a status line. updateBackupStatus checks the local backup
 * file and stores a message and an error flag in fields. The adapter's bindItem reads those fields
 * when it builds each row. onResume recomputes the status and calls notifyDataSetChanged, so
 * coming back from a backup screen refreshes the rows. Tapping a row opens that destination's
 * backup activity for a result.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dv.database.CardDatabase;
import com.gs.saveit.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class BackupSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    ListView settingsList;
    BackupSelectorActivity.SettingsAdapter adapter;
    /**
     * Written by updateBackupStatus and read by bindItem for row 0. backupError picks red text
     * instead of black.
     */
    String backupStatus = "";
    boolean backupError = false;
    String lastBackupDate;

    /**
     * Opens the file read-only and queries the cards, types and userinfo tables. Any exception,
     * such as a missing table or a file that is not a database, is caught and leaves the result
     * false. lastBackupDate changes only when userinfo has a row, and otherwise keeps its previous
     * value, which starts as null.
     */
    private boolean checkBackupDatabase(String path) {
        boolean backupCheckPassed = false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery("select * from cards", null);
                cursor.close();
                cursor = db.rawQuery("select * from types", null);
                cursor.close();
                cursor = db.rawQuery("select * from userinfo", null);
                if (cursor.moveToFirst()) {
                    // lastbackup holds epoch milliseconds and is formatted with the device's
                    // default date-time style.
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow("lastbackup"));
                    Date date = new Date(time);
                    lastBackupDate = DateFormat.getDateTimeInstance().format(date);
                }
                cursor.close();
                db.close();
                backupCheckPassed = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return backupCheckPassed;
    }

    /**
     * Expects the backup at <external storage>/PasswordVault_backup/<live database file name>. The
     * live name comes from opening CardDatabase's readable database and reading its path.
     */
    private void updateBackupStatus() {
        String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File backup_dir = new File(sd_path, "PasswordVault_backup");
        SQLiteOpenHelper db = new CardDatabase(this);
        SQLiteDatabase database = db.getReadableDatabase();
        File dbFile = new File(database.getPath());
        File backupFile = new File(backup_dir, dbFile.getName());
        // Checks run in order: storage mounted, file present, file valid. Each outcome sets the
        // message and the error flag together.
        if (isExternalStorageReady()) {
            if (backupFile.exists()) {
                boolean backup_completed = checkBackupDatabase(backupFile.getAbsolutePath());
                if (backup_completed) {
                    backupStatus = getString(R.string.backup_taken_on) + " " + lastBackupDate;
                    backupError = false;
                } else {
                    backupStatus = getString(R.string.backup_corrupt);
                    backupError = true;
                }
            } else {
                backupStatus = getString(R.string.backup_not_found);
                backupError = true;
            }
        } else {
            backupStatus = getString(R.string.sdcard_not_accessible);
            backupError = true;
        }
    }

    /**
     * Counts as linked when "db_preferences" holds a non-empty ACCESS_TOKEN. A missing key
     * defaults to "" and so reads as not linked.
     */
    private boolean isDropboxLinked() {
        SharedPreferences prefs = getSharedPreferences("db_preferences", MODE_PRIVATE);
        String key = prefs.getString("ACCESS_TOKEN", "");
        boolean linked = false;
        if (!TextUtils.isEmpty(key))
            linked = true;
        return linked;
    }

    private boolean isExternalStorageReady() {
        String extStorageState = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * Binds a row by its position. Row 0 shows the local status computed in advance, and row 1
     * checks the link state on each bind.
     */
    public void bindItem(ViewGroup group, int position) {
        TextView titleView = (TextView) group.findViewById(R.id.item);
        TextView itemValue = (TextView) group.findViewById(R.id.item_value);
        switch (position) {
            case 0:
                titleView.setText(R.string.backup_local);
                itemValue.setText(backupStatus);
                if (backupError) {
                    itemValue.setTextColor(Color.RED);
                } else {
                    itemValue.setTextColor(Color.BLACK);
                }
                break;
            case 1:
                titleView.setText(R.string.backup_dropbox);
                itemValue.setText(R.string.backup_not_setup);
                if (isDropboxLinked()) {
                    // When linked, the "not set up" label is hidden rather than replaced with
                    // other text.
                    itemValue.setVisibility(View.INVISIBLE);
                    itemValue.setTextColor(Color.BLACK);
                } else {
                    itemValue.setTextColor(Color.RED);
                }
                break;
            case 2:
                titleView.setText(R.string.backup_g_drive);
                itemValue.setText(R.string.backup_not_setup);
                itemValue.setTextColor(Color.RED);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.Theme_Green);
        setContentView(R.layout.settings);
        setupList();
    }

    /**
     * Row 0 opens local backup with request code 123, and row 1 opens Dropbox backup with 938.
     * Other positions start nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        Intent intent;
        int req;
        switch (i) {
            case 0:
                intent = new Intent(this, BackupRestoreActivity.class);
                req = 123;
                break;
            case 1:
                intent = new Intent(this, NewDropboxBackupActivity.class);
                req = 938;
                break;
            default:
                return;
        }
        this.startActivityForResult(intent, req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Refreshes the status before notifying the adapter, so rebound rows show current values.
        // The adapter always exists here because onCreate runs setupList before the first
        // onResume.
        updateBackupStatus();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    void setupList() {
        updateBackupStatus();
        inflater = LayoutInflater.from(this);
        settingsList = (ListView) findViewById(R.id.settings_items);
        adapter = new SettingsAdapter();
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Has exactly two rows. getItem and getItemId return fixed values, and getView inflates a new
     * row on every call instead of reusing convertView.
     */
    class SettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.settings_item, parent, false);
            bindItem(layout, position);
            return layout;
        }
    }
}
