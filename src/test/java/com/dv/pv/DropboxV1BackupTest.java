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

import com.dv.database.FileUtils;
import com.dv.pv.activity.DropboxBackupActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** DropboxBackupActivity and DropBoxAuthenticator on the Dropbox SDK v1 stand-in (a local folder). */
@RunWith(RobolectricTestRunner.class)
public class DropboxV1BackupTest {

   final AppHost host = new AppHost();
   final File remote = new File(System.getProperty("dropbox.v1.dir"));
   final Context app = RuntimeEnvironment.getApplication();
   File icon;

   @Before
   public void start() throws Exception {
      RecordsListActivity.database = null;
      FileUtils.deleteDirectory(remote.getAbsolutePath());
      icon = new File(app.getDir("custom_icons", Context.MODE_PRIVATE), "icon1.png");
      Files.write(icon.toPath(), new byte[] {7, 7, 7});
   }

   /** The app started (terms, records list), then the screen, linked through the authenticator. */
   Activity openLinked() {
      host.launch().findViewById(R.id.accept).performClick();
      host.settle();
      Activity screen = host.start(new Intent(app, DropboxBackupActivity.class));
      assertFalse(screen.findViewById(R.id.backup).isEnabled());
      screen.findViewById(R.id.authorize).performClick();
      until(() -> text(screen).startsWith("dropbox-v1"));
      assertEquals("dropbox-v1 - Unlink", text(screen));
      assertTrue(screen.findViewById(R.id.backup).isEnabled() && screen.findViewById(R.id.restore).isEnabled());
      return screen;
   }

   String text(Activity screen) {
      return ((Button) screen.findViewById(R.id.authorize)).getText().toString();
   }

   void until(BooleanSupplier done) {
      long end = System.currentTimeMillis() + 30000;
      do {
         host.settle();
      } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
   }

   /** Clicks a button, then one of the dialog it opens, and waits while a progress dialog shows. */
   void confirm(Activity screen, int button) {
      screen.findViewById(button).performClick();
      host.settle();
      ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      until(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog
            && ShadowAlertDialog.getLatestDialog().isShowing()));
   }

   @Test
   public void linkBackupThenRestoreDatabaseAndIcons() throws Exception {
      Activity screen = openLinked();
      String db = RecordsListActivity.database.getReadableDatabase().getPath();
      confirm(screen, R.id.backup);
      assertEquals("Success", ShadowToast.getTextOfLatestToast());
      assertArrayEquals(Files.readAllBytes(new File(db).toPath()), Files.readAllBytes(new File(remote, "data_bank").toPath()));
      assertArrayEquals(new byte[] {7, 7, 7}, Files.readAllBytes(new File(remote, "custom_icons/icon1.png").toPath()));

      icon.delete();
      RecordsListActivity.database.getWritableDatabase().delete("cards", null, null);
      confirm(screen, R.id.restore);
      AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      assertTrue(shadowOf(ask).getMessage().toString().startsWith("Backup taken on "));
      ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      host.settle();
      SQLiteDatabase restored = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
      assertTrue(DatabaseUtils.queryNumEntries(restored, "cards") > 0);
      restored.close();
      assertArrayEquals(new byte[] {7, 7, 7}, Files.readAllBytes(icon.toPath()));
      assertNull(host.top());
   }

   @Test
   public void failingCallsShowTheirOwnErrorsThenLogout() throws Exception {
      Activity screen = openLinked();
      confirm(screen, R.id.restore);
      assertEquals("Path '/data_bank' not found",
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
      remote.mkdirs();
      Files.write(new File(remote, "data_bank").toPath(), "not a database".getBytes());
      confirm(screen, R.id.restore);
      assertEquals(screen.getString(R.string.backup_corrupt),
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

      screen.findViewById(R.id.authorize).performClick();
      host.settle();
      assertEquals("Link Dropbox account", text(screen));
      assertFalse(screen.findViewById(R.id.backup).isEnabled() || screen.findViewById(R.id.restore).isEnabled());
      assertNull(DropboxBackupActivity.loadCredentials(app));
   }
}
