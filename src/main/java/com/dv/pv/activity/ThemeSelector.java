package com.dv.pv.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.gs.saveit.R;

/**
 * The list of themes. Tapping one (ThemeSelectorListener) marks it, saves it as the "theme"
 * preference and shows its action bar (ThemeApplyRunnable).
 */
public class ThemeSelector extends BaseActivity {

   /** Action bar background of each theme, a bitmap drawable (ThemeApplyRunnable decodes it). */
   static int[] actionBarBackgrounds = { R.drawable.actionbar_green };
   /** Style of each theme, in the order of R.array.theme_names; the app has one style. */
   static int[] themeStyles = { R.style.Theme_Green };

   int selectedPosition;
   int selectedTheme;
   String[] themeNames;
   ThemeAdapter adapter;
   ActionBar actionBar;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      selectedTheme = savedThemeIndex(this);
      selectedPosition = selectedTheme;
      setTheme(themeStyles[selectedTheme]);

      themeNames = getResources().getStringArray(R.array.theme_names);

      ListView themeList = new ListView(this);
      adapter = new ThemeAdapter();
      themeList.setAdapter(adapter);
      ThemeSelectorListener listener = new ThemeSelectorListener(this);
      themeList.setOnItemClickListener(listener);
      setContentView(themeList);

      actionBar = getSupportActionBar();
      // The action bar of the saved theme, as a tap would show it.
      new ThemeApplyRunnable(listener).run();
   }

   /**
    * The marked row becomes the theme: saved for every screen and used by ThemeApplyRunnable.
    */
   void selectTheme() {
      selectedTheme = selectedPosition;
      PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("theme", selectedTheme).commit();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   class ThemeAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         return themeNames.length;
      }

      @Override
      public Object getItem(int position) {
         return themeNames[position];
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         CheckedTextView row = (CheckedTextView) convertView;
         if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(ThemeSelector.this)
                  .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
         }
         row.setText(themeNames[position]);
         row.setChecked(position == selectedPosition);
         return row;
      }

      @Override
      public void notifyDataSetChanged() {
         // Called by ThemeSelectorListener once the tapped row is marked.
         selectTheme();
         super.notifyDataSetChanged();
      }
   }
}
