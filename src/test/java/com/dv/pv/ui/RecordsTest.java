/*
 * Exercises the record screens end to end under Robolectric, each test starting from an unlock
 * into the list of five sample records. Tests move through the list, search results, details, the
 * editor, the field-name screen and the share screen using clicks, menu items, dialogs and
 * action-mode menus. They check titles, subtitles, toasts, the clipboard and the stored records.
 * Every helper settles the host after its step and returns the activity then on top. reload reads
 * the store through a second database object so the screens' in-memory lists are left alone. The
 * static database is closed and cleared around each test.
 */
package com.dv.pv.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dv.database.*;
import com.dv.database.Record;
import com.dv.pv.AppHost;
import com.dv.pv.VaultDataTest;
import com.dv.pv.activity.*;
import com.gs.saveit.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The records jobs, each from its start: unlocked with the sample records. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

   AppHost host = new AppHost();

   /**
    * Running before and after each test means even a failed test's store is closed before the next
    * test starts.
    */
   @Before
   @After
   public void freshDatabase() { // the static outlives a test's app
      if (RecordsListActivity.database != null) RecordsListActivity.database.close();
      RecordsListActivity.database = null;
   }

   Activity unlock() {
      // Taps accept on the first screen and returns the activity that follows, the records list.
      host.launch().findViewById(R.id.accept).performClick();
      return host.settle();
   }

   static ActionBar bar(Activity a) { return ((AppCompatActivity) a).getSupportActionBar(); }

   /**
    * Takes the first fragment of the screen; the tests rely on each screen holding its main
    * fragment at index 0.
    */
   static Object frag(Activity a) { return ((AppCompatActivity) a).getSupportFragmentManager().getFragments().get(0); }

   static ListView list(Activity a) { return a.findViewById(android.R.id.list); }

   Activity menu(Activity a, int id) {
      // The shadow selects the menu item by id without building the menu first.
      shadowOf(a).clickMenuItem(id);
      return host.settle();
   }

   Activity press(int button) {
      // Settles first so the dialog opened by the previous step exists, then presses a button on
      // the latest dialog, which must be an AlertDialog or the cast fails.
      host.settle();
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
      return host.settle();
   }

   Activity row(Activity a, int i, boolean longPress) {
      ListView l = list(a);
      // The long-press listener is called directly with the child at i, so i counts rows on
      // screen.
      if (longPress) l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), i, 0);
      else l.performItemClick(l.getChildAt(i), i, 0);
      return host.settle();
   }

   Activity action(Activity a, int id) {
      ((RecordsListFragment) frag(a)).actionMode.getMenu().performIdentifierAction(id, 0);
      return host.settle();
   }

   static boolean shows(View v, int drawable) {
      // Drawables loaded from one resource share a ConstantState, so identity of the states tells
      // whether the image shows that resource.
      return ((ImageView) v).getDrawable().getConstantState() == v.getResources().getDrawable(drawable, null).getConstantState();
   }

   static String texts(View v) {
      // Joins, depth first, the text of every TextView, each followed by a newline; other leaf
      // views add nothing, so a row gives for example "Sample website\nWebsite login\n".
      if (v instanceof TextView) return ((TextView) v).getText() + "\n";
      String s = "";
      for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
      return s;
   }

   /** The record as stored, read by a second store so that the screens' lists stay as they are. */
   Record reload(Activity a, String name) {
      // getCards is read after close, so this relies on load having brought the records into
      // memory.
      CardDatabase db = VaultDataTest.load(a.getApplicationContext());
      db.close();
      for (Record r : db.getCards())
         if (r.name.equals(name)) return r;
      return null;
   }

   @Test
   public void listShowsRecordsAndTheDrawerFilterIsKept() {
      Activity a = unlock();
      // Child 4 is the starred sample row; its title, its category line and the star icon are
      // checked.
      ViewGroup first = (ViewGroup) list(a).getChildAt(4);
      assertEquals("Sample website\nWebsite login\n", texts(first));
      assertTrue(shows(first.findViewById(R.id.favorite_icon), R.drawable.icon_fav_card));
      assertEquals("5 records", bar(a).getSubtitle());
      ListView drawer = a.findViewById(R.id.left_drawer);
      // Drawer rows show a label and a count, here 5 for all records and 1 for starred.
      assertEquals("All records\n5\n", texts(drawer.getAdapter().getView(0, null, drawer)));
      assertEquals("Starred\n1\n", texts(drawer.getAdapter().getView(1, null, drawer)));

      // Picking Starred filters the list to one record; after finish and a new launch, the Starred
      // title and count are still shown, so the choice persists.
      drawer.performItemClick(null, 1, 0);
      assertEquals(1, list(a).getCount());
      a.finish();
      assertNull(host.settle());
      a = host.launch();
      assertEquals("Starred", bar(a).getTitle());
      assertEquals("1 records", bar(a).getSubtitle());

      // A record whose category is unknown
      Record r = RecordsListActivity.database.getCards().get(4);
      // 99 matches none of the sample categories, so once saved the row must read Uncategorized.
      r.categoryId = 99;
      RecordsListActivity.database.saveCard(r, true);
      host.settle();
      assertTrue(AppHost.screenText(a).contains("Sample website\nUncategorized\n"));
   }

   @Test
   public void searchFindsTitlesAndOpensDetails() throws Exception {
      Activity a = unlock();
      assertNotNull(((RecordsListFragment) frag(a)).searchView);
      ComponentName list = new ComponentName(a, RecordsListActivity.class);
      // 128 is PackageManager.GET_META_DATA, needed for metaData to be filled.
      assertEquals(R.xml.searchable, a.getPackageManager().getActivityInfo(list, 128).metaData.getInt("android.app.searchable"));
      // The system's part: the search view's query goes to the searchable activity.
      Activity s = host.start(new Intent(Intent.ACTION_SEARCH).setComponent(list).putExtra(SearchManager.QUERY, "sample"));
      assertEquals("4 records", bar(s).getSubtitle()); // not Home Wi-Fi, whose note holds "sample"
      // Row 1 of the results opens the details; two backs must return to the same list instance.
      Activity d = row(s, 1, false);
      assertEquals("Sample credit card", bar(d).getTitle());
      d.onBackPressed();
      host.settle().onBackPressed();
      assertSame(a, host.settle());
   }

   @Test
   public void detailsMaskCopyStarEditShareDelete() {
      Activity d = row(unlock(), 1, false);
      CardDetailFragment f = (CardDetailFragment) frag(d);
      assertEquals("Sample bank account", bar(d).getTitle());
      // The details pager holds all 5 records, so the wanted page is found by its text, not by
      // index.
      assertEquals(5, f.records.size());
      ViewGroup page = null;
      for (int i = 0; i < f.pager.getChildCount(); i++)
         if (texts(page = (ViewGroup) f.pager.getChildAt(i)).contains("Sample bank account")) break;
      // Field row 4 is the account number, shown masked; copy still puts the real value on the
      // clipboard.
      ViewGroup number = (ViewGroup) ((ViewGroup) page.findViewById(R.id.field_holder)).getChildAt(4);
      assertTrue(texts(number).startsWith("Account number :\n******\n"));
      number.findViewById(R.id.copy_button).performClick();
      ClipData clip = ((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
      assertEquals("0000 1234 5678", clip.getItemAt(0).getText().toString());
      // The unscramble item toggles: the first press shows the value, the second hides it again.
      menu(d, R.id.menu_unscramble);
      assertTrue(AppHost.screenText(d).contains("Account number :\n0000 1234 5678\n"));
      menu(d, R.id.menu_unscramble);
      assertFalse(AppHost.screenText(d).contains("0000 1234 5678"));

      ((ViewGroup) page.findViewById(R.id.field_holder)).getChildAt(1).findViewById(R.id.star_button).performClick();
      assertEquals(1, reload(d, "Sample bank account").favorite);

      Activity e = menu(d, R.id.menu_edit);
      assertEquals("Edit record", bar(e).getTitle());
      menu(e, android.R.id.home);
      // Home from the edit form asks; the positive button returns to the same details activity.
      assertSame(d, press(BUTTON_POSITIVE));
      Activity share = menu(d, R.id.menu_share);
      assertEquals(ShareRecordActivity.class, share.getClass());
      share.onBackPressed();
      host.settle();

      menu(d, R.id.menu_delete);
      // The details are recreated while the delete question is open; afterwards there is one
      // fragment, and asking again and confirming returns to a list of 4.
      d = host.controller().recreate().get(); // turned while it asks: the question closes
      host.settle();
      assertEquals(1, ((AppCompatActivity) d).getSupportFragmentManager().getFragments().size());
      menu(d, R.id.menu_delete);
      Activity a = press(BUTTON_POSITIVE);
      assertEquals(4, list(a).getCount());
      assertNull(reload(a, "Sample bank account"));
   }

   @Test
   public void longPressEditsSharesAndDeletesAfterAsking() {
      Activity a = unlock();
      // A long press must title the action mode with the record's name; share and edit then open
      // for that record.
      row(a, 1, true);
      assertEquals("Sample bank account", ((RecordsListFragment) frag(a)).actionMode.getTitle());
      Activity share = action(a, R.id.menu_share_record);
      assertEquals("Sample bank account", bar(share).getTitle());
      share.onBackPressed();
      host.settle();
      row(a, 1, true);
      Activity e = action(a, R.id.menu_edit_record);
      assertEquals("Sample bank account", ((EditText) e.findViewById(R.id.title)).getText().toString());
      menu(e, android.R.id.home);
      press(BUTTON_POSITIVE);

      row(a, 1, true);
      action(a, R.id.menu_delete_record);
      // After recreation there is one fragment; a negative answer keeps all 5 rows, and a positive
      // one deletes with a toast, leaving 4.
      a = host.controller().recreate().get(); // turned while it asks: the question closes
      host.settle();
      assertEquals(1, ((AppCompatActivity) a).getSupportFragmentManager().getFragments().size());
      row(a, 1, true);
      action(a, R.id.menu_delete_record);
      press(BUTTON_NEGATIVE);
      assertEquals(5, list(a).getCount());
      row(a, 1, true);
      action(a, R.id.menu_delete_record);
      press(BUTTON_POSITIVE);
      assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
      assertEquals(4, list(a).getCount());
   }

   @Test
   public void addAndEditARecord() {
      Activity a = unlock();
      a.findViewById(R.id.fab).performClick();
      Activity e = host.settle();
      RecordEditorFragment f = (RecordEditorFragment) frag(e);
      ((Spinner) e.findViewById(R.id.type_selector)).setSelection(2);
      host.settle();
      assertEquals("Email address", field(f, 0).getFieldName());
      assertEquals(3, f.fieldContainer.getChildCount());
      ((EditText) e.findViewById(R.id.title)).setText("My mail");
      field(f, 0).setFieldValue("me@example.org");
      menu(e, R.id.menu_record_add_field); // two rows removed before either fade ends
      // Rows 3 and 2 are removed while both fade, and one second later both are gone: 3 + 1 - 2 =
      // 2.
      field(f, 3).findViewById(R.id.removefield).performClick();
      field(f, 2).findViewById(R.id.removefield).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertEquals(2, f.fieldContainer.getChildCount());
      // The re-added row is index 2; tapping its name opens the name screen, where PIN is found by
      // scanning the picker's list and the mask box is ticked.
      menu(e, R.id.menu_record_add_field);
      field(f, 2).setFieldValue("4321");
      field(f, 2).findViewById(R.id.field_name_text).performClick();
      Activity name = host.settle();
      name.findViewById(R.id.fieldNamePicker).performClick();
      AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
      int pin = 0;
      while (!"PIN".equals(pick.getListView().getAdapter().getItem(pin))) pin++;
      shadowOf(pick).clickOnItem(pin);
      ((CheckBox) name.findViewById(R.id.field_scramble)).setChecked(true);
      menu(name, R.id.menu_field_ok);
      e.findViewById(R.id.icon).performClick();
      GridView grid = host.settle().findViewById(R.id.icon_grid);
      // Grid cell 7 becomes iconIndex 7.
      grid.performItemClick(grid.getChildAt(7), 7, 0);
      host.settle();
      ((EditText) e.findViewById(R.id.note)).setText("work mail");
      menu(e, R.id.menu_save_record);
      assertEquals("Record added", ShadowToast.getTextOfLatestToast());
      assertEquals(6, list(a).getCount());

      Record r = reload(a, "My mail");
      // Stored names, values, the first three mask flags, icon index, note and category id are
      // checked together in one string.
      assertEquals("[Email address, Password, PIN][me@example.org, , 4321][false, false, true] 7 work mail 3", Arrays.toString(r.fieldNames)
            + Arrays.toString(r.fieldValues) + Arrays.toString(Arrays.copyOf(r.fieldMasked, 3)) + " " + r.iconIndex + " " + r.notes + " " + r.categoryId);

      // Edited by long press, then from its details: the form shows the record's own names and icon.
      int at = 0;
      while (!texts(list(a).getChildAt(at)).startsWith("My mail\n")) at++;
      row(a, at, true);
      e = action(a, R.id.menu_edit_record);
      assertOwnFields((RecordEditorFragment) frag(e), "me@example.org");
      ((EditText) e.findViewById(R.id.title)).setText("Mail");
      menu(e, R.id.menu_save_record);
      assertEquals("Record updated", ShadowToast.getTextOfLatestToast());
      Activity d = row(a, at, false);
      e = menu(d, R.id.menu_edit);
      f = assertOwnFields((RecordEditorFragment) frag(e), "me@example.org");
      field(f, 0).setFieldValue("new@example.org");
      menu(e, R.id.menu_save_record);
      // Saving from the editor opened by details returns to that same details activity, which must
      // show the new value.
      assertSame(d, host.settle());
      assertTrue(AppHost.screenText(d).contains("Email address :\nnew@example.org\n"));
      r = reload(a, "Mail");
      assertEquals("[Email address, Password, PIN][new@example.org, , 4321] 7", Arrays.toString(r.fieldNames) + Arrays.toString(r.fieldValues) + " " + r.iconIndex);
   }

   static RecordEditorFragment assertOwnFields(RecordEditorFragment f, String email) {
      String shown = "";
      // Joins name=value for every row, so the count and order of the rows are checked as well as
      // their content.
      for (int i = 0; i < f.fieldContainer.getChildCount(); i++) shown += field(f, i).getFieldName() + "=" + field(f, i).getFieldValue() + " ";
      assertEquals("Email address=" + email + " Password= PIN=4321 ", shown);
      // The icon view must show the record's own icon, FileUtils.iconResources[7].
      assertTrue(shows(f.iconView, FileUtils.iconResources[7]));
      return f;
   }

   /**
    * Each child of fieldContainer is cast to FieldView.
    */
   static FieldView field(RecordEditorFragment f, int i) { return (FieldView) f.fieldContainer.getChildAt(i); }

   @Test
   public void editorRefusesAndAsks() {
      Activity a = unlock();
      a.findViewById(R.id.fab).performClick();
      Activity e = host.settle();
      e.onBackPressed(); // empty form: leaves at once
      assertSame(a, host.settle());
      a.findViewById(R.id.fab).performClick();
      e = host.settle();
      RecordEditorFragment f = (RecordEditorFragment) frag(e);
      // Fifty add requests leave exactly 50 rows, the last one refused with a toast.
      for (int i = 0; i < 50; i++) menu(e, R.id.menu_record_add_field);
      assertEquals(50, f.fieldContainer.getChildCount());
      assertEquals("No more fields can be added", ShadowToast.getTextOfLatestToast());
      field(f, 0).setFieldValue("typed");
      menu(e, R.id.menu_save_record);
      // A typed value doesn't allow saving without a title, which gets an error.
      assertEquals("Title can't be empty", ((EditText) e.findViewById(R.id.title)).getError().toString());
      e.onBackPressed();
      // With data typed, back asks, and the negative button keeps the editor.
      assertSame(e, press(BUTTON_NEGATIVE));
      field(f, 0).findViewById(R.id.field_name_text).performClick();
      Activity name = host.settle();
      Menu bar = new RoboMenu(name); // built once, prepared each time it shows
      name.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, bar);
      name.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, bar);
      name.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, bar);
      // Preparing twice still leaves 2 items, so preparing adds no duplicates.
      assertEquals(2, bar.size());
      ((EditText) name.findViewById(R.id.fieldName)).setText("");
      // An empty field name keeps the name screen open with an error.
      assertSame(name, menu(name, R.id.menu_field_ok));
      assertEquals("Field name can't be empty", ((EditText) name.findViewById(R.id.fieldName)).getError().toString());
   }

   @Test
   public void shareTicksBuildTheText() {
      Activity a = unlock();
      row(a, 0, true);
      Activity s = action(a, R.id.menu_share_record);
      RecordShareFragment f = (RecordShareFragment) frag(s);
      ViewGroup rows = s.findViewById(R.id.field_holder);
      // Rows 0 and 2 are the title and the masked password; ticking the password shows a toast.
      CheckBox title = rows.getChildAt(0).findViewById(R.id.mark_for_share), password = rows.getChildAt(2).findViewById(R.id.mark_for_share);
      title.setChecked(true);
      password.setChecked(true);
      assertEquals("This field is hidden; its value will be shared as plain text", ShadowToast.getTextOfLatestToast());
      // The share text lists the ticked rows as "Label: value" lines in row order, and the action
      // mode exists only while some row is ticked.
      assertEquals("Title: Home Wi-Fi\nPassword: sample-passphrase\n", f.buildShareText());
      assertNotNull(f.actionMode);
      title.setChecked(false);
      password.setChecked(false);
      assertNull(f.actionMode);
   }

   @Test
   public void exitPanelUpgradeAdAndRecordBroadcast() {
      Activity a = unlock();
      // The container's second sibling starts hidden.
      assertEquals(View.GONE, ((ViewGroup) a.findViewById(R.id.container).getParent()).getChildAt(1).getVisibility());

      Record r = RecordsListActivity.database.getCards().get(0);
      r.name = "Changed";
      // The record is changed only in memory, and the broadcast with its id as text makes the list
      // redraw with the new name.
      a.sendBroadcast(new Intent("com.dv.pvlite.RECORD_CHANGED").putExtra("id", "" + r.id));
      host.settle();
      assertTrue(AppHost.screenText(a).startsWith("Changed\n"));

      menu(a, R.id.menu_upgrade);
      // Confirming the upgrade dialog sends an intent outside the app, recorded first in
      // host.outside.
      press(BUTTON_POSITIVE);
      assertEquals("market://details?id=com.gs.saveitplus", host.outside.get(0).getDataString());

      a.onBackPressed();
      // Back shows the ad area with ad0; tapping the message closes the app, and after a new
      // launch back shows the other image.
      assertEquals(View.VISIBLE, a.findViewById(R.id.ad_holder_container).getVisibility());
      assertTrue(shows(a.findViewById(R.id.my_ad), R.drawable.ad0));
      a.findViewById(R.id.ad_message).performClick();
      assertNull(host.settle());
      a = host.launch();
      a.onBackPressed();
      assertTrue(shows(a.findViewById(R.id.my_ad), R.drawable.ad));
   }
}
