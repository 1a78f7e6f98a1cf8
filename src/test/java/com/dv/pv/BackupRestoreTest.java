package com.dv.pv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.dv.database.DefaultData;
import com.dv.database.Record;
import com.dv.pv.activity.BackupRestoreActivity;
import com.dv.pv.activity.BackupSelectorActivity;
import com.dv.pv.activity.NewDropboxBackupActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

   final AppHost host = new AppHost();
   final File backupDir = new File(Environment.getExternalStorageDirectory(), "PasswordVault_backup");
   File iconsDir;

   @Before
   public void storage() {
      // Statics outlive a test under Robolectric: the last test's database points to its folders.
      RecordsListActivity.database = null;
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
      iconsDir = host.app.getDir("custom_icons", 0);
   }

   /** From the start to the records list, then its menu's backup overview. */
   Activity overview() {
      Activity first = host.launch();
      if (first.findViewById(R.id.accept) != null) {
         first.findViewById(R.id.accept).performClick();
      }
      shadowOf(host.settle()).clickMenuItem(R.id.menu_backup);
      return host.settle();
   }

   Activity row(ListView rows, int i) {
      rows.performItemClick(rows.getChildAt(i), i, 0);
      return host.settle();
   }

   Activity localScreen() {
      return row(overview().findViewById(R.id.settings_items), 0);
   }

   void answer(int button) {
      host.settle();
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      d.getButton(button).performClick();
      host.settle();
   }

   static void write(File file, String text) throws IOException {
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(text.getBytes());
      }
   }

   @Test
   public void overviewShowsLocalStateAndDropboxAndOpensScreens() throws IOException {
      host.app.getSharedPreferences("db_preferences", 0).edit().putString("ACCESS_TOKEN", "t").commit();
      Activity overview = overview();
      assertEquals(BackupSelectorActivity.class, overview.getClass());
      String text = AppHost.screenText(overview);
      assertTrue(text, text.contains("Backup to device storage\nNo backup found\nBackup to Dropbox\n"));
      assertFalse(text, text.contains("Not set up"));
      ListView rows = overview.findViewById(R.id.settings_items);
      assertEquals(NewDropboxBackupActivity.class, row(rows, 1).getClass());
      write(new File(backupDir, "data_bank"), "not a database");
      host.top().finish();
      host.settle();
      assertTrue(AppHost.screenText(overview).contains("The backup is damaged"));
      assertEquals(BackupRestoreActivity.class, row(rows, 0).getClass());
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
      host.top().finish();
      host.settle();
      assertTrue(AppHost.screenText(overview).contains("External storage is not accessible"));

      // From settings too.
      overview.finish();
      shadowOf(host.settle()).clickMenuItem(R.id.menu_settings);
      PreferenceActivity settings = (PreferenceActivity) host.settle();
      ListView prefs = settings.getListView();
      int backup = 0;
      while (!"backup".equals(((android.preference.Preference) prefs.getAdapter().getItem(backup)).getKey())) {
         backup++;
      }
      prefs.performItemClick(null, backup, 0);
      assertEquals(BackupSelectorActivity.class, host.settle().getClass());
   }

   @Test
   public void backupAsksForStorageThenCopiesDatabaseAndIconsAndShowsDate() throws IOException {
      shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      Activity local = localScreen();
      assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(local).getLastRequestedPermission().requestedPermissions[0]);
      shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      write(new File(iconsDir, "cat.png"), "icon");

      local.findViewById(R.id.backup_to_sdcard).performClick();
      host.settle();
      assertEquals("Backup completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      answer(DialogInterface.BUTTON_POSITIVE);
      assertTrue(new File(backupDir, "data_bank").length() > 0);
      assertTrue(new File(backupDir, iconsDir.getName() + "/cat.png").exists());
      assertTrue(AppHost.screenText(local).contains("Last backup: " + DateFormat.getDateInstance().format(new Date()).substring(0, 3)));
      assertTrue(local.findViewById(R.id.restore_from_sdcard).isEnabled());

      // A backup is there now: the next one asks first.
      local.findViewById(R.id.backup_to_sdcard).performClick();
      host.settle();
      assertEquals(local.getString(R.string.backup_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      local.finish();
      assertTrue(AppHost.screenText(host.settle()).contains("Last backup: "));
   }

   @Test
   public void restorePutsBackupBackAndClosesApp() throws IOException {
      write(new File(iconsDir, "kept.png"), "icon");
      Activity local = localScreen();
      local.findViewById(R.id.backup_to_sdcard).performClick();
      host.settle();
      answer(DialogInterface.BUTTON_POSITIVE);

      Record added = new Record();
      added.name = "Added after backup";
      added.fieldNames = new String[] {"User"};
      added.fieldValues = new String[] {"me"};
      added.fieldMasked = new boolean[2];
      added.notes = "";
      RecordsListActivity.database.addCard(added);
      write(new File(iconsDir, "new.png"), "icon");

      local.findViewById(R.id.restore_from_sdcard).performClick();
      host.settle();
      answer(DialogInterface.BUTTON_POSITIVE);
      assertEquals(0, host.stack.size());

      Activity list = host.launch();
      assertEquals(RecordsListActivity.class, list.getClass());
      ListView records = list.findViewById(android.R.id.list);
      assertEquals(DefaultData.cardTitles.length, records.getAdapter().getCount());
      assertFalse(AppHost.screenText(list).contains("Added after backup"));
      assertArrayEquals(new String[] {"kept.png"}, iconsDir.list());
   }

   @Test
   public void missingCorruptOrUnmountedBackupCannotBeRestored() throws IOException {
      Activity local = localScreen();
      View backup = local.findViewById(R.id.backup_to_sdcard);
      View restore = local.findViewById(R.id.restore_from_sdcard);
      assertTrue(AppHost.screenText(local).contains("No backup found"));
      assertFalse(restore.isEnabled());

      // Gone between the screen's check and the confirmation: an error, and the app stays.
      backup.performClick();
      answer(DialogInterface.BUTTON_POSITIVE);
      assertTrue(restore.isEnabled());
      new File(backupDir, "data_bank").delete();
      restore.performClick();
      answer(DialogInterface.BUTTON_POSITIVE);
      assertEquals(local.getString(R.string.backup_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      assertEquals(local, host.top());
      local.finish();
      host.settle();

      write(new File(backupDir, "data_bank"), "not a database");
      local = row(host.top().findViewById(R.id.settings_items), 0);
      assertTrue(AppHost.screenText(local).contains("The backup is damaged"));
      assertFalse(local.findViewById(R.id.restore_from_sdcard).isEnabled());
      assertTrue(local.findViewById(R.id.backup_to_sdcard).isEnabled());

      // Storage taken away while the screen shows.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
      host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(backupDir)));
      host.settle();
      assertTrue(AppHost.screenText(local).contains("External storage is not accessible"));
      assertFalse(local.findViewById(R.id.backup_to_sdcard).isEnabled());
      assertFalse(local.findViewById(R.id.restore_from_sdcard).isEnabled());
   }
}
