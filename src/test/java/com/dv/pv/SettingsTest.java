/*
 * Checks both settings screens: the preference-based one opened from the list's menu and the
 * list-based SettingsActivity. Choices must land in default SharedPreferences as ints, and the
 * summaries and list text must follow them. The static helpers openList, clickPreference and
 * choose are shared with PasswordTest. clickPreference finds a row by its key through the adapter,
 * so it does not depend on row order, and every step calls settle so the host shows whatever
 * screen a click opened.
 */
package com.dv.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dv.pv.activity.AddEditCategory;
import com.dv.pv.activity.AddEditRecordActivity;
import com.dv.pv.activity.BackupSelectorActivity;
import com.dv.pv.activity.CategoryListActivity;
import com.dv.pv.activity.EditPasswordActivity;
import com.dv.pv.activity.RecordDetailsActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.SettingsActivity;
import com.dv.pv.activity.ThemeSelector;
import com.gs.saveit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

   /** From the launcher through the terms to the records list. */
   static Activity openList(AppHost host) {
      // Clears the static store so the launch starts as a new process and shows the terms page
      // first.
      RecordsListActivity.database = null;
      host.launch().findViewById(R.id.accept).performClick();
      return host.settle();
   }

   /** Taps the row of a preference on the settings screen. */
   static void clickPreference(AppHost host, PreferenceActivity screen, String key) {
      ListView list = screen.getListView();
      ListAdapter adapter = list.getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
         Object item = adapter.getItem(i);
         if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
            // The real row view is passed along with the adapter's item id, as a tap on that row
            // would pass them.
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            host.settle();
            return;
         }
      }
      // A key with no row fails the test instead of silently clicking nothing.
      throw new AssertionError("no preference " + key);
   }

   static void choose(AppHost host, int item) {
      // Clicks the item at the given index in the latest alert dialog's list.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
      host.settle();
   }

   SharedPreferences prefs() {
      return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
   }

   @Test
   public void settingsFromTheMenuStoreChoicesAndOpenScreens() {
      AppHost host = new AppHost();
      shadowOf(openList(host)).clickMenuItem(R.id.menu_settings);
      PreferenceActivity settings = (PreferenceActivity) host.settle();
      assertEquals("No password set", settings.findPreference("set_password").getSummary());
      // Green is shown before any theme is chosen.
      assertEquals("Green", settings.findPreference("theme").getSummary());

      clickPreference(host, settings, "theme");
      choose(host, 0);
      assertEquals("Green", settings.findPreference("theme").getSummary());
      // getAll is used so the stored value's type is checked: assertEquals with 0 passes only for
      // an Integer 0, not for a string "0".
      assertEquals(0, prefs().getAll().get("theme"));
      clickPreference(host, settings, "timeout");
      // Item 3 is "5 minutes", stored as 300 seconds in an int.
      choose(host, 3);
      assertEquals("5 minutes", settings.findPreference("timeout").getSummary());
      assertEquals(300, prefs().getInt("timeout", 0));
      Activity other = host.start(new Intent(settings, SettingsActivity.class));
      // The list-based settings screen reads the same stored value and shows "5 minutes".
      assertTrue(AppHost.screenText(other).contains("5 minutes"));
      other.finish();
      host.settle();

      clickPreference(host, settings, "set_password");
      Activity editor = host.top();
      assertEquals(EditPasswordActivity.class, editor.getClass());
      // A successful save closes the editor and returns to the settings screen.
      assertSame(settings, PasswordTest.save(host, editor, null, "pw", "pw", "h"));
      // With a password set, the summary shows asterisks instead of the password.
      assertEquals("*****", settings.findPreference("set_password").getSummary());
      clickPreference(host, settings, "backup");
      assertEquals(BackupSelectorActivity.class, host.top().getClass());

      // Every screen that reads the stored theme opens with it.
      Class<?>[] screens = { RecordsListActivity.class, CategoryListActivity.class, AddEditCategory.class, AddEditRecordActivity.class,
            RecordDetailsActivity.class, SettingsActivity.class, ThemeSelector.class };
      for (Class<?> screen : screens) {
         // Each screen must start and be the one on top, using the theme stored above.
         assertEquals(screen, host.start(new Intent(settings, screen)).getClass());
      }
   }

   @Test
   public void listSettingsAndThemeListStoreAndShowChoices() {
      AppHost host = new AppHost();
      openList(host);
      Activity list = host.start(new Intent(host.top(), SettingsActivity.class));
      String[] shown = { "5 minutes", "Close the app", "Green" };
      for (int row = 0; row < 3; row++) {
         ListView rows = list.findViewById(R.id.settings_items);
         rows.performItemClick(null, row, row);
         // Row 0 is the timeout (item 3, 5 minutes), row 1 the timeout behaviour (item 1, "Close
         // the app") and row 2 the theme (item 0, Green).
         choose(host, row == 0 ? 3 : row == 1 ? 1 : 0);
         assertTrue(AppHost.screenText(list).contains(shown[row]));
      }
      assertEquals(300, prefs().getInt("timeout", 0));
      assertEquals(1, prefs().getInt("timeout_behaviour", 0));
      assertEquals(0, prefs().getAll().get("theme"));

      // With no stored theme, the selector must still store a choice and show it checked.
      prefs().edit().remove("theme").commit();
      Activity themes = host.start(new Intent(list, ThemeSelector.class));
      // The theme selector's list is the first child of its content view.
      ListView themeRows = (ListView) ((ViewGroup) themes.findViewById(android.R.id.content)).getChildAt(0);
      themeRows.performItemClick(null, 0, 0);
      host.settle();
      assertEquals(0, prefs().getAll().get("theme"));
      // Row 0 is drawn checked once it is chosen.
      assertTrue(((CheckedTextView) themeRows.getAdapter().getView(0, null, themeRows)).isChecked());
   }
}
