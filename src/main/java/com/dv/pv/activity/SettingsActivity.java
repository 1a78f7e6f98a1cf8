/*
 * Builds a three-row settings list from string-array resources and the default preferences, then
 * opens a single-choice dialog for the tapped row. onCreate runs in a fixed order. Labels and
 * numeric values are loaded first, then the stored timeout and behaviour are read, and only then
 * are the rows built. Each row's text is found by matching the stored value against the loaded
 * values. The same lookup preselects the item in each dialog, and each dialog listener is given
 * this activity.
 */
package com.dv.pv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gs.saveit.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List-style settings: the lock timeout (dialog 1), what happens when it runs out (dialog 2) and
 * the theme (dialog 3). Values are stored as numbers in the default preferences:
 * "timeout" in seconds, "timeout_behaviour" (0 asks for the password, 1 closes the app)
 * and "theme" (an index into ThemeSelector.themeStyles).
 */
public class SettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

   String[] timeoutLabels;
   /**
    * Static, so it is shared across instances; each loadLabels call replaces it with the numbers
    * parsed from R.array.timeout_values, kept in the same order as timeoutLabels.
    */
   static int[] timeoutValues;
   String[] behaviourLabels;
   int[] behaviourValues;
   String[] themeLabels;
   int[] themeValues;

   /**
    * Seconds read from "timeout", matched against timeoutValues to pick the row label and the
    * dialog's preselected item.
    */
   int timeoutDuration;
   int timeoutBehaviour;

   ListView settingsList;
   SimpleAdapter settingsAdapter;
   ArrayList<HashMap<String, String>> settingsItems = new ArrayList<HashMap<String, String>>();

   /**
    * Linear search that returns the first position holding value, or -1 when none does; for
    * example values {30, 60, 300} with 60 gives 1.
    */
   private static int indexOf(int[] values, int value) {
      for (int i = 0; i < values.length; i++) {
         if (values[i] == value)
            return i;
      }
      return -1;
   }

   /**
    * Returns {0, 1, ..., count-1}, so for behaviour and theme the stored number equals the list
    * position; count 0 gives an empty array.
    */
   private static int[] indexes(int count) {
      int[] values = new int[count];
      for (int i = 0; i < count; i++)
         values[i] = i;
      return values;
   }

   private void loadLabels() {
      timeoutLabels = getResources().getStringArray(R.array.timeout_names);
      String[] timeoutTexts = getResources().getStringArray(R.array.timeout_values);
      timeoutValues = new int[timeoutTexts.length];
      for (int i = 0; i < timeoutTexts.length; i++)
         timeoutValues[i] = Integer.parseInt(timeoutTexts[i].trim());

      behaviourLabels = getResources().getStringArray(R.array.timeout_behaviours);
      behaviourValues = indexes(behaviourLabels.length);

      themeLabels = getResources().getStringArray(R.array.theme_names);
      themeValues = indexes(themeLabels.length);
   }

   private void addItem(int title, String value) {
      HashMap<String, String> item = new HashMap<String, String>();
      item.put("title", getString(title));
      item.put("value", value);
      settingsItems.add(item);
   }

   void savePreference(String key, int value) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putInt(key, value);
      // commit writes synchronously and returns whether it succeeded; that result is ignored here.
      editor.commit();
   }

   void loadPreferences() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Absent keys default to 60 seconds and behaviour 0. If the stored timeout is not in
      // timeoutValues, its row shows an empty value and dialog 1 opens with nothing checked.
      timeoutDuration = prefs.getInt("timeout", 60);
      timeoutBehaviour = prefs.getInt("timeout_behaviour", 0);
   }

   /**
    * Rows of the list in dialog order: timeout, timeout behaviour, theme, each with its current
    * value.
    */
   void buildSettingsItems() {
      // Cleared first so a rebuild does not append a second set of rows.
      settingsItems.clear();

      int timeoutIndex = indexOf(timeoutValues, timeoutDuration);
      addItem(R.string.timeout, timeoutIndex == -1 ? "" : timeoutLabels[timeoutIndex]);

      int behaviourIndex = indexOf(behaviourValues, timeoutBehaviour);
      addItem(R.string.timeout_behaviour, behaviourIndex == -1 ? "" : behaviourLabels[behaviourIndex]);

      // Unlike the rows above, this has no -1 guard, so savedThemeIndex must return a valid index
      // into themeLabels.
      addItem(R.string.theme, themeLabels[savedThemeIndex(this)]);

      // A new adapter is made on every call; a list keeps showing its old adapter until setAdapter
      // is called again, as initViews does.
      settingsAdapter = new SimpleAdapter(this, settingsItems, R.layout.settings_item,
            new String[] { "title", "value" }, new int[] { R.id.item, R.id.item_value });
   }

   void initActionBar() {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   }

   void initViews() {
      settingsList = (ListView) findViewById(R.id.settings_items);
      settingsList.setAdapter(settingsAdapter);
      settingsList.setOnItemClickListener(this);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      applyTheme();
      setContentView(R.layout.settings);
      loadLabels();
      loadPreferences();
      // Must follow loadLabels and loadPreferences, which fill the arrays and values it reads;
      // initViews then needs the adapter built here.
      buildSettingsItems();
      initActionBar();
      initViews();
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Row 0 opens dialog 1, row 1 dialog 2, row 2 dialog 3.
      showDialog(position + 1);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      switch (id) {
         case 1:
            return new AlertDialog.Builder(this)
                  .setTitle(R.string.timeout)
                  .setSingleChoiceItems(timeoutLabels, indexOf(timeoutValues, timeoutDuration), new SettingsTimeoutListener(this))
                  .create();
         case 2:
            return new AlertDialog.Builder(this)
                  .setTitle(R.string.timeout_behaviour)
                  .setSingleChoiceItems(behaviourLabels, indexOf(behaviourValues, timeoutBehaviour), new SettingsBehaviourListener(this))
                  .create();
         case 3:
            return new AlertDialog.Builder(this)
                  .setTitle(R.string.theme)
                  .setSingleChoiceItems(themeLabels, savedThemeIndex(this), new SettingsThemeListener(this))
                  .create();
      }
      // Any other id is left to the base implementation.
      return super.onCreateDialog(id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The up arrow enabled in initActionBar just closes this screen.
      if (item.getItemId() == android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
