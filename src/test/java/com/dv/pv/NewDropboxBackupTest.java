/*
 * Tests the Dropbox backup screen end to end with the Dropbox SDK: each test starts a local
 * DropboxServer, stores an ACCESS_TOKEN, and goes from launch through the terms and the menu to
 * the backup screen. The screen does its network work in the background, so the helpers click and
 * then poll with settle until the button text or the dialogs show a result. The uploaded copy is
 * the file data_bank under the dropbox.v2.dir directory, which the tests read and write directly.
 * The screen's static dropboxClient is cleared by reflection before each test so no client is left
 * from an earlier test.
 */
package com.dv.pv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ListView;

import com.dv.pv.activity.NewDropboxBackupActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import dropboxv2.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** NewDropboxBackupActivity through the real Dropbox SDK v2 against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewDropboxBackupTest {

   /**
    * Read once from the dropbox.v2.token property; the tests treat it as a token the server
    * accepts.
    */
   static final String TOKEN = System.getProperty("dropbox.v2.token");
   final AppHost host = new AppHost();
   /**
    * The server's copy of the uploaded database, checked and seeded by the tests directly on disk.
    */
   final File remote = new File(System.getProperty("dropbox.v2.dir"), "data_bank");
   DropboxServer server;

   @Before
   public void start() throws Exception {
      // A fresh process: no database, no Dropbox client yet.
      RecordsListActivity.database = null;
      // The screen keeps its client in a private static field; setting it to null makes the next
      // screen start without a client from an earlier test.
      Field client = NewDropboxBackupActivity.class.getDeclaredField("dropboxClient");
      client.setAccessible(true);
      client.set(null, null);
      // The old upload is removed so each test starts with no backup, and the directory is made in
      // case it does not exist yet.
      remote.delete();
      remote.getParentFile().mkdirs();
      server = DropboxServer.start();
   }

   @After
   public void stop() {
      server.stop();
   }

   /** Launcher, terms, records list, menu Backup, "Backup to Dropbox", with the token a sign-in left. */
   NewDropboxBackupActivity open(String token) {
      Context app = RuntimeEnvironment.getApplication();
      // Written to db_preferences under ACCESS_TOKEN, where a finished sign-in would leave it,
      // before any screen reads it.
      app.getSharedPreferences("db_preferences", 0).edit().putString("ACCESS_TOKEN", token).commit();
      host.launch().findViewById(R.id.accept).performClick();
      shadowOf(host.settle()).clickMenuItem(R.id.menu_backup);
      ListView list = host.settle().findViewById(R.id.settings_items);
      // Row 1 of the backup list is "Backup to Dropbox".
      shadowOf(list).performItemClick(1);
      return (NewDropboxBackupActivity) host.settle();
   }

   /**
    * Returns the text of the authorize button, which shows whether an account is linked.
    */
   String click(Activity screen, int button) {
      screen.findViewById(button).performClick();
      host.settle();
      return text(screen);
   }

   String text(Activity screen) {
      return ((Button) screen.findViewById(R.id.authorize)).getText().toString();
   }

   /** Clicks a button, then OK in the dialog it opens, and waits while a progress dialog shows. */
   void confirm(Activity screen, int button) {
      screen.findViewById(button).performClick();
      host.settle();
      ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      host.settle();
      // While a progress dialog shows, the upload or download is still running; polling stops once
      // that dialog is hidden or a newer dialog has replaced it.
      until(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog
            && ShadowAlertDialog.getLatestDialog().isShowing()));
   }

   void until(BooleanSupplier done) {
      // The 30 s cap ends the loop if no result ever comes, so the assertion that follows fails
      // instead of the test hanging.
      long end = System.currentTimeMillis() + 30000;
      while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
         // Each settle lets results posted from background work reach the screen.
         host.settle();
      }
   }

   @Test
   public void linkedShowsAccountLogoutForgetsLoginStartsSignIn() {
      NewDropboxBackupActivity screen = open(TOKEN);
      // The account name arrives from the server after the screen opens, so the test waits for it.
      until(() -> text(screen).contains("Local Dropbox"));
      assertEquals("Local Dropbox - Unlink", text(screen));
      assertTrue(screen.findViewById(R.id.backup).isEnabled() && screen.findViewById(R.id.restore).isEnabled());

      // Unlinking puts the button back to its link text, disables backup and restore, and clears
      // the stored token.
      assertEquals("Link Dropbox account", click(screen, R.id.authorize));
      assertFalse(screen.findViewById(R.id.backup).isEnabled() || screen.findViewById(R.id.restore).isEnabled());
      assertEquals("", screen.getSharedPreferences("db_preferences", 0).getString("ACCESS_TOKEN", ""));

      click(screen, R.id.authorize);
      // The second tap starts sign-in, and the last intent sent outside the app is a browser page
      // on the Dropbox host that carries the app key.
      Intent browser = host.outside.get(host.outside.size() - 1);
      assertEquals("www.dropbox.com", browser.getData().getHost());
      assertTrue(browser.getData().toString().contains("YOUR_DROPBOX_APP_KEY"));
   }

   @Test
   public void backupReplacesTheUpload() throws Exception {
      // A three-byte file sits there first, so equality below proves the upload replaced it
      // completely.
      Files.write(remote.toPath(), new byte[] {1, 2, 3});
      NewDropboxBackupActivity screen = open(TOKEN);
      confirm(screen, R.id.backup);
      assertEquals("Success", ShadowToast.getTextOfLatestToast());
      // The upload must match the local database file byte for byte.
      assertArrayEquals(Files.readAllBytes(new File(screen.getDatabasePath()).toPath()), Files.readAllBytes(remote.toPath()));
   }

   @Test
   public void refusedTokenOrUnreachableServerFails() {
      // Unlink, then a sign-in leaves a token the server refuses: the old client must not be used.
      Activity first = open(TOKEN);
      until(() -> text(first).contains("Local Dropbox"));
      click(first, R.id.authorize);
      // A token the server never issued, so it refuses every call made with it.
      RuntimeEnvironment.getApplication().getSharedPreferences("db_preferences", 0).edit()
            .putString("ACCESS_TOKEN", "a-token-the-server-never-gave").commit();
      Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), NewDropboxBackupActivity.class));
      // A token is stored but no account name has loaded, so the button shows only "Unlink".
      assertEquals("Unlink", text(screen));
      confirm(screen, R.id.backup);
      // The server's refusal is shown in the toast.
      assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("invalid_access_token"));

      server.stop();
      // With the server stopped, the backup fails with a plain "Fail: " toast that repeats none of
      // the earlier token error.
      confirm(screen, R.id.backup);
      assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Fail: "));
      assertFalse(ShadowToast.getTextOfLatestToast().contains("invalid_access_token"));
      // No failed backup left a file on the server.
      assertFalse(remote.exists());
   }

   @Test
   public void restoreAsksWithTheUploadsDateKeepsIconsThenPutsBackAndCloses() throws Exception {
      NewDropboxBackupActivity screen = open(TOKEN);
      String db = screen.getDatabasePath();
      // Taken before the backup, so the lastbackup value stored in the upload can be checked
      // against it.
      long before = System.currentTimeMillis();
      confirm(screen, R.id.backup);
      SQLiteDatabase uploaded = SQLiteDatabase.openDatabase(remote.getPath(), null, SQLiteDatabase.OPEN_READONLY);
      // The upload carries the time of its backup in userinfo.lastbackup.
      long taken = DatabaseUtils.longForQuery(uploaded, "select lastbackup from userinfo", null);
      uploaded.close();
      assertTrue(taken >= before);
      // All records are deleted locally, so records found after the restore can only come from the
      // upload.
      RecordsListActivity.database.getWritableDatabase().delete("cards", null, null);
      // A custom icon written after the backup must still exist after the restore.
      File icon = new File(screen.getDir("custom_icons", Context.MODE_PRIVATE), "icon1.png");
      Files.write(icon.toPath(), new byte[] {7});

      confirm(screen, R.id.restore);
      // The question starts with the upload's lastbackup time in the default date-time format,
      // then a newline.
      assertTrue(message().startsWith("Backup taken on " + DateFormat.getDateTimeInstance().format(new Date(taken)) + "\n"));
      ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Confirming the question restores the data, and null on top afterwards shows the restore
      // closed every screen.
      host.settle();
      SQLiteDatabase restored = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
      assertTrue(DatabaseUtils.queryNumEntries(restored, "cards") > 0);
      restored.close();
      assertTrue(icon.exists());
      assertNull(host.top());
   }

   @Test
   public void missingOrCorruptUploadIsNotRestored() throws Exception {
      NewDropboxBackupActivity screen = open(TOKEN);
      // Nothing has been uploaded in this test, so the restore finds no backup.
      confirm(screen, R.id.restore);
      assertEquals("Backup not found", message());

      // A second error on the same screen shows its own text.
      Files.write(remote.toPath(), "not a database".getBytes());
      confirm(screen, R.id.restore);
      assertEquals(screen.getString(R.string.backup_corrupt), message());
      // After the errors the backup screen stays on top.
      assertTrue(host.top() == screen);
   }

   String message() {
      // The message of the latest dialog, which is where the restore shows its question or its
      // error.
      return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
   }
}
