/*
 * Drives the category and icon screens under Robolectric and checks both what they show and what
 * lands in the store. Each test unlocks the app, reaches the category list, a category editor or
 * the icon grid through real menu items and clicks, and then asserts on views, dialogs, toasts and
 * RecordsListActivity.database. That static database is shared by every screen and survives
 * between tests, so it is closed and cleared before each one. Each helper ends with host.settle()
 * and returns the activity that is then current, so each step can use the screen the last one
 * opened.
 */
package com.dv.pv.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.dv.database.CardDatabase;
import com.dv.database.CardType;
import com.dv.database.CategoryField;
import com.dv.database.DefaultData;
import com.dv.database.FileUtils;
import com.dv.database.Record;
import com.dv.pv.AppHost;
import com.dv.pv.activity.AddEditCategory;
import com.dv.pv.activity.AddEditRecordActivity;
import com.dv.pv.activity.CategoryListActivity;
import com.dv.pv.activity.IconGridActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoriesIconsTest {

   /**
    * JUnit builds a new instance for every test, so each test gets its own host and its own list
    * of intents sent outside the app.
    */
   final AppHost host = new AppHost();

   @Before
   public void freshProcess() {
      // The static reference would otherwise keep the previous test's store; it is closed before
      // being nulled so no open store is left behind.
      if (RecordsListActivity.database != null) RecordsListActivity.database.close();
      RecordsListActivity.database = null;
   }

   Activity unlock() {
      // Taps accept on the first screen; the tests then treat the returned activity as the records
      // list.
      host.launch().findViewById(R.id.accept).performClick();
      return host.settle();
   }

   /** Builds the screen's options menu as the action bar does and picks the item (or home). */
   Activity menu(Activity activity, int id) {
      // The screen's own onCreatePanelMenu fills the menu, so an item the screen doesn't add is
      // missing and findItem returns null, which the assertion reports. Home has no menu entry, so
      // a RoboMenuItem with the home id is built for the up button.
      Menu menu = new RoboMenu(activity);
      activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
      MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id);
      assertNotNull("menu item shown", item);
      activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
      return host.settle();
   }

   static String subtitle(Activity activity) {
      // Calls toString on the subtitle, so a screen without a subtitle fails here with a
      // NullPointerException.
      return ((AppCompatActivity) activity).getSupportActionBar().getSubtitle().toString();
   }

   static boolean offers(Adapter adapter, String name) {
      // Linear scan by name; every adapter item must be a CardType, or the cast throws.
      for (int i = 0; i < adapter.getCount(); i++) {
         if (((CardType) adapter.getItem(i)).name.equals(name)) return true;
      }
      return false;
   }

   Activity pickIcon(Activity editor, int position) {
      // Opens the icon grid from the editor's icon view and clicks a cell; the activity returned
      // is whatever is on top once the grid has closed.
      editor.findViewById(R.id.icon).performClick();
      GridView icons = host.settle().findViewById(R.id.icon_grid);
      icons.performItemClick(null, position, 0);
      return host.settle();
   }

   static CategoryField row(Activity editor, int i) {
      // Rows are the field_holder's children in screen order, so i is the visual row index.
      return (CategoryField) ((LinearLayout) editor.findViewById(R.id.field_holder)).getChildAt(i);
   }

   @Test
   public void categoriesGridOpensEditorAndDeletesFromDrawerAndSpinner() {
      Activity list = unlock();
      Activity cats = menu(list, R.id.menu_categories);
      assertEquals(CategoryListActivity.class, cats.getClass());
      GridView grid = cats.findViewById(R.id.category_grid);
      // The grid must list exactly the default categories, and the subtitle is the n_categories
      // string, a space and that count.
      int n = DefaultData.typeNames.length;
      assertEquals(n, grid.getAdapter().getCount());
      assertEquals(cats.getString(R.string.n_categories) + " " + n, subtitle(cats));
      ImageView icon = grid.getAdapter().getView(0, null, grid).findViewById(R.id.type_icon);
      assertNotNull(icon.getDrawable());

      CardType first = (CardType) grid.getAdapter().getItem(0);
      grid.performItemClick(null, 0, 0);
      Activity editor = host.settle();
      assertEquals(AddEditCategory.class, editor.getClass());
      assertEquals(first.name, ((EditText) editor.findViewById(R.id.category_title)).getText().toString());
      // The editor is left through its discard item before the grid is used again.
      menu(editor, R.id.menu_discard_category);

      CardType gone = (CardType) grid.getAdapter().getItem(1);
      // Calling the listener directly starts the fragment's action mode; its title must be the
      // pressed category's name and its menu must hold both edit and delete.
      grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
      CategoryListFragment fragment = (CategoryListFragment) ((AppCompatActivity) cats)
            .getSupportFragmentManager().findFragmentByTag("recordslist");
      assertEquals(gone.name, fragment.actionMode.getTitle());
      assertNotNull(fragment.actionMode.getMenu().findItem(R.id.menu_edit_category));
      fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_delete_category, 0);
      host.settle();
      AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(cats.getString(R.string.delete_cat_confirmation), shadowOf(ask).getMessage().toString());
      // Confirming must shrink the grid by one, drop the name, lower the subtitle count and remove
      // the type from the store, so findType returns null.
      ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      host.settle();
      assertEquals(n - 1, grid.getAdapter().getCount());
      assertFalse(offers(grid.getAdapter(), gone.name));
      assertEquals(cats.getString(R.string.n_categories) + " " + (n - 1), subtitle(cats));
      assertNull(RecordsListActivity.database.findType(gone.id));

      Activity empty = menu(cats, R.id.menu_add_category);
      assertEquals(AddEditCategory.class, empty.getClass());
      assertEquals("", ((EditText) empty.findViewById(R.id.category_title)).getText().toString());
      menu(empty, R.id.menu_discard_category);
      cats = host.controller().recreate().get(); // as after a rotation: one list, and home works
      // After recreation the container holds one child, so the list is not added a second time.
      assertEquals(1, ((ViewGroup) cats.findViewById(R.id.container)).getChildCount());
      menu(cats, android.R.id.home);
      assertTrue(host.top() instanceof RecordsListActivity);
      // The drawer and the new-record type spinner must also stop offering the deleted category.
      assertFalse(offers(((android.widget.ListView) list.findViewById(R.id.left_drawer)).getAdapter(), gone.name));
      list.findViewById(R.id.fab).performClick();
      Activity record = host.settle();
      assertFalse(offers(((Spinner) record.findViewById(R.id.type_selector)).getAdapter(), gone.name));
   }

   @Test
   public void addedCategoryReadsBackAfterReloadAndEditKeepsIt() {
      Activity cats = menu(unlock(), R.id.menu_categories);
      Activity editor = menu(cats, R.id.menu_add_category);
      ((EditText) editor.findViewById(R.id.category_title)).setText("Wifi");
      // The add, the remove and the wait for its fade leave 2 rows, which shows the new editor
      // starts with 2: 2 + 1 - 1 = 2.
      menu(editor, R.id.menu_category_add_field);
      row(editor, 0).findViewById(R.id.removefield).performClick();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      host.settle();
      assertEquals(2, ((LinearLayout) editor.findViewById(R.id.field_holder)).getChildCount());
      row(editor, 0).nameEdit.setText("Network");
      row(editor, 1).nameEdit.setText("Key");
      row(editor, 1).maskingCheck.setChecked(true);
      // Grid cell 3 must show FileUtils.iconResources[3] in the editor and be stored as iconIndex
      // 3.
      editor = pickIcon(editor, 3);
      assertEquals(AddEditCategory.class, editor.getClass());
      assertEquals(FileUtils.iconResources[3],
            shadowOf(((ImageView) editor.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
      menu(editor, R.id.menu_save_category);
      assertEquals(CategoryListActivity.class, host.top().getClass());

      CardDatabase db = RecordsListActivity.database;
      // loadTypes reads the types again from the store, so the checks below see what was written,
      // not the editor's objects.
      db.loadTypes();
      CardType saved = null;
      for (CardType t : db.getTypes()) if (t.name.equals("Wifi")) saved = t;
      assertArrayEquals(new String[] {"Network", "Key"}, saved.fieldNames);
      assertTrue(saved.fieldMasked[1]);
      assertFalse(saved.fieldMasked[0]);
      assertEquals(3, saved.iconIndex);

      GridView grid = cats.findViewById(R.id.category_grid);
      // The grid position comes from copyTypes(), which assumes the grid lists the types in that
      // order.
      grid.performItemClick(null, db.copyTypes().indexOf(saved), 0);
      editor = host.settle();
      assertTrue(row(editor, 1).maskingCheck.isChecked());
      row(editor, 0).maskingCheck.setChecked(true);
      ((EditText) editor.findViewById(R.id.category_title)).setText("Wifi home");
      // Saving an existing type must keep its id and icon while storing the new title and both
      // mask flags.
      menu(editor, R.id.menu_save_category);
      db.loadTypes();
      CardType updated = db.findType(saved.id);
      assertEquals("Wifi home", updated.name);
      assertTrue(updated.fieldMasked[0] && updated.fieldMasked[1]);
      assertEquals(3, updated.iconIndex);
   }

   @Test
   public void editorRefusesEmptyTitleStopsAtFiftyRowsAndAsksBeforeDiscard() {
      Activity editor = menu(menu(unlock(), R.id.menu_categories), R.id.menu_add_category);
      int before = RecordsListActivity.database.getTypes().size();
      // An empty title keeps the editor on top, sets an error on the title field and adds no type.
      menu(editor, R.id.menu_save_category);
      assertEquals(editor, host.top());
      assertEquals(editor.getString(R.string.title_cannot_be_empty),
            ((EditText) editor.findViewById(R.id.category_title)).getError().toString());
      assertEquals(before, RecordsListActivity.database.getTypes().size());

      // The loop runs 48 times, so with the editor's 2 starting rows there are 50; the next
      // request is refused with a toast and the count stays 50.
      for (int i = 2; i < 50; i++) menu(editor, R.id.menu_category_add_field);
      assertEquals(50, ((LinearLayout) editor.findViewById(R.id.field_holder)).getChildCount());
      menu(editor, R.id.menu_category_add_field);
      assertEquals(50, ((LinearLayout) editor.findViewById(R.id.field_holder)).getChildCount());
      assertEquals(editor.getString(R.string.field_limit_reached), ShadowToast.getTextOfLatestToast());

      ((EditText) editor.findViewById(R.id.category_title)).setText("Typed");
      // With a title typed, back asks confirm_close; the negative button keeps the editor, the
      // positive one returns to the list without saving.
      editor.onBackPressed();
      host.settle();
      AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(editor.getString(R.string.confirm_close), shadowOf(ask).getTitle().toString());
      ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      assertEquals(editor, host.settle());
      editor.onBackPressed();
      host.settle();
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      assertEquals(CategoryListActivity.class, host.settle().getClass());
      assertEquals(before, RecordsListActivity.database.getTypes().size());
   }

   @Test
   public void importedIconIsSavedShownAndStoredWithRecord() {
      Activity list = unlock();
      list.findViewById(R.id.fab).performClick();
      Activity editor = host.settle();
      editor.findViewById(R.id.icon).performClick();
      Activity icons = host.settle();
      assertEquals(IconGridActivity.class, icons.getClass());
      GridView grid = icons.findViewById(R.id.icon_grid);
      // At first the grid holds only the built-in icons.
      assertEquals(FileUtils.iconResources.length, grid.getAdapter().getCount());

      // Import sends ACTION_GET_CONTENT, taken as the last intent in host.outside; the result is
      // fed back as a 96 by 96 bitmap in the "data" extra.
      menu(icons, R.id.menu_import_icon);
      Intent pick = host.outside.get(host.outside.size() - 1);
      assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
      Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
      shadowOf(icons).receiveResult(pick, Activity.RESULT_OK, picked);
      host.settle();
      CardDatabase db = RecordsListActivity.database;
      // The import must write one non-empty file under customIconsPath and add one cell after the
      // built-ins, so the new icon sits at index iconResources.length.
      File[] files = new File(db.customIconsPath).listFiles();
      assertEquals(1, files.length);
      assertTrue(files[0].length() > 0);
      assertEquals(FileUtils.iconResources.length + 1, grid.getAdapter().getCount());

      grid.performItemClick(null, FileUtils.iconResources.length, 0);
      editor = host.settle();
      assertEquals(AddEditRecordActivity.class, editor.getClass());
      assertNotNull(((ImageView) editor.findViewById(R.id.icon)).getDrawable());
      ((EditText) editor.findViewById(R.id.title)).setText("Router");
      menu(editor, R.id.menu_save_record);
      Record saved = null;
      for (Record r : db.getCards()) if (r.name.equals("Router")) saved = r;
      // A record with an imported icon stores iconType 1 and the file's name in photoPath, not an
      // icon index.
      assertEquals(1, saved.iconType);
      assertEquals(files[0].getName(), saved.photoPath);

      // A category given that icon: a record moved to it takes the icon's file too.
      CardType type = db.getTypes().get(1);
      // The category editor is opened directly by id, given the imported icon and saved.
      Activity category = host.start(new Intent(list, AddEditCategory.class).putExtra("id", type.id));
      menu(pickIcon(category, FileUtils.iconResources.length), R.id.menu_save_category);
      Record other = null;
      // Takes a record from another category that still uses a built-in icon; if none exists,
      // other.id throws a NullPointerException.
      for (Record r : db.getCards()) if (r.categoryId != type.id && r.iconType == 0) other = r;
      editor = host.start(new Intent(list, AddEditRecordActivity.class).putExtra("id", other.id));
      Spinner types = editor.findViewById(R.id.type_selector);
      // Picks the spinner entry by category id, not by position.
      for (int i = 0; i < types.getCount(); i++) if (((CardType) types.getItemAtPosition(i)).id == type.id) types.setSelection(i);
      host.settle();
      menu(editor, R.id.menu_save_record);
      // After the move, the record's iconPath must equal its new category's.
      assertEquals(db.findType(type.id).iconPath, db.findCard(other.id).iconPath);
   }
}
