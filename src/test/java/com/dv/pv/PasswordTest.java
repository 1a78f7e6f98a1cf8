/*
 * Sets, changes and clears the master password through the settings editor, checking the vault
 * reads the same afterwards. contents() builds a text snapshot of every record and category that
 * is compared before and after each change. restart() closes every screen, clears the static store
 * and starts a new AppHost, so the choice between lock screen and list is made as on a cold start.
 * The host field is replaced on restart, so the helpers always act on the current host.
 */
package com.dv.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;

import com.dv.database.CardType;
import com.dv.database.Record;
import com.dv.pv.activity.BiometricPwdActivity;
import com.dv.pv.activity.EditPasswordActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

   /**
    * Not final, because restart replaces it with a new host.
    */
   AppHost host = new AppHost();

   /** Opens the password screen from the records list's settings. */
   Activity openEditor(String summary) {
      shadowOf(host.settle()).clickMenuItem(R.id.menu_settings);
      PreferenceActivity settings = (PreferenceActivity) host.settle();
      // The summary tells whether a password is set, which is checked before opening the editor.
      assertEquals(summary, settings.findPreference("set_password").getSummary());
      SettingsTest.clickPreference(host, settings, "set_password");
      assertEquals(EditPasswordActivity.class, host.top().getClass());
      return host.top();
   }

   /** Types into the old, new, confirm and hint fields (null leaves one as it is) and saves. */
   static Activity save(AppHost host, Activity editor, String... texts) {
      // The ids match texts by position, so texts needs at least four entries; any after the
      // fourth are ignored.
      int[] ids = { R.id.old_password, R.id.new_password, R.id.confirm_password, R.id.hint };
      for (int i = 0; i < ids.length; i++) {
         if (texts[i] != null) {
            ((EditText) editor.findViewById(ids[i])).setText(texts[i]);
         }
      }
      shadowOf(editor).clickMenuItem(R.id.menu_password_save);
      // Returns the screen on top after saving: the settings screen if the editor closed, the
      // editor if an error kept it open.
      return host.settle();
   }

   static CharSequence error(Activity a, int id) {
      return ((EditText) a.findViewById(id)).getError();
   }

   /** Every record and category as read from the store, once it has loaded them. */
   String contents() {
      // Records and categories load in the background; up to 50 settles wait for both flags, then
      // whatever is loaded is read.
      for (int i = 0; i < 50 && !(RecordsListActivity.database.cardsLoaded && RecordsListActivity.database.typesLoaded); i++) {
         host.settle();
      }
      StringBuilder out = new StringBuilder();
      for (Record r : RecordsListActivity.database.getCards()) {
         // One line per record with its name, values and notes, then one per category with its
         // field names, so any change in the decrypted data changes the text.
         out.append(r.name).append(Arrays.toString(r.fieldValues)).append(r.notes).append('\n');
      }
      for (CardType t : RecordsListActivity.database.getTypes()) {
         out.append(t.name).append(Arrays.toString(t.fieldNames)).append('\n');
      }
      return out.toString();
   }

   /** Leaves the app (settings, then the list and its exit panel) and starts it again. */
   Activity restart() {
      // Finishes every screen above the list so that the back presses below reach the list.
      while (!(host.top() instanceof RecordsListActivity)) {
         host.top().finish();
         host.settle();
      }
      // The first Back opens the list's exit panel and the second leaves the app.
      host.top().onBackPressed();
      host.top().onBackPressed();
      host.settle();
      assertNull(host.top());
      // Clears the store as a fresh process would be, so the next launch loads it from disk.
      RecordsListActivity.database = null;
      host = new AppHost();
      return host.launch();
   }

   Activity unlock(Activity lock, String password) {
      ((EditText) lock.findViewById(R.id.password)).setText(password);
      lock.findViewById(R.id.ok).performClick();
      return host.settle();
   }

   /** A 21-character password, then one with a letter outside ASCII, each keys the cipher. */
   @Test
   public void setThenChangePasswordReencryptsRecords() {
      SettingsTest.openList(host);
      String before = contents();
      // No password is set, so the old-password field is left null.
      save(host, openEditor("No password set"), null, "correct-horse-battery", "correct-horse-battery", "my hint");
      // In memory the user info holds the password as plain text.
      assertEquals("correct-horse-battery", RecordsListActivity.database.userInfo.password);

      Activity lock = restart();
      assertEquals(BiometricPwdActivity.class, lock.getClass());
      lock.findViewById(R.id.hint).performClick();
      assertEquals("my hint", ShadowToast.getTextOfLatestToast());
      unlock(lock, "correct-horse-battery");
      // After unlocking, every record and category decrypts to the same text as before the
      // password was set.
      assertEquals(before, contents());
      Activity editor = openEditor("*****");
      // The new password contains a letter outside ASCII.
      save(host, editor, "correct-horse-battery", "M\u00f6we-7", "M\u00f6we-7", "new hint");

      lock = restart();
      unlock(lock, "correct-horse-battery");
      // The old password is refused after the change, so the lock screen stays on top.
      assertEquals(BiometricPwdActivity.class, host.top().getClass());
      assertEquals(RecordsListActivity.class, unlock(lock, "M\u00f6we-7").getClass());
      assertEquals(before, contents());
   }

   @Test
   public void errorsShowOnTheirFieldAndSaveNothingThenClear() {
      SettingsTest.openList(host);
      String before = contents();
      Activity editor = openEditor("No password set");
      // With no password set, the old-password field is hidden.
      assertEquals(View.GONE, editor.findViewById(R.id.old_password).getVisibility());
      save(host, editor, null, "abc1", "abc2", "h");
      assertEquals("The passwords don't match", error(editor, R.id.confirm_password));
      save(host, editor, null, "abc1", "abc1", "");
      assertEquals("Enter a hint to help you remember the password", error(editor, R.id.hint));
      // Neither failed save stored a password.
      assertEquals("", RecordsListActivity.database.userInfo.password);
      // Only the hint is filled in; the other fields still hold abc1 and abc1 from before, so this
      // save stores abc1, and Back then leaves the editor.
      save(host, editor, null, null, null, "h").onBackPressed();

      editor = openEditor("*****");
      save(host, editor, "", "x", "x", "h");
      assertEquals("Enter your current password", error(editor, R.id.old_password));
      // The new and confirm fields still hold "x", but the old-password check fails first.
      save(host, editor, "abc2", null, null, null);
      assertEquals("The password doesn't match", error(editor, R.id.old_password));
      assertEquals("abc1", RecordsListActivity.database.userInfo.password);

      // The old password and two empty entries clear it, once confirmed.
      save(host, editor, "abc1", "", "", "");
      // Nothing changes until the clearing is confirmed in the dialog.
      assertEquals("abc1", RecordsListActivity.database.userInfo.password);
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      host.settle();
      assertEquals("", RecordsListActivity.database.userInfo.password);
      // With no password left, a restart goes straight to the list.
      assertEquals(RecordsListActivity.class, restart().getClass());
      assertEquals(before, contents());
   }
}
