package com.dv.pv.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.dv.database.CardDatabase;
import com.dv.database.CardListAdapter;
import com.dv.database.NewSettingsActivity;
import com.dv.database.Record;
import com.dv.pv.ui.RecordsListFragment;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The main screen after unlock: the records list, its options menu, the search results and the
 * exit panel shown on back.
 */
public class RecordsListActivity extends BaseActivity {

   /** Broadcast with the changed record's id as a string extra "id". */
   static final String RECORD_CHANGED_ACTION = "com.dv.pvlite.RECORD_CHANGED";

   /** The one database every screen reads; created and loaded by openDatabase. */
   public static CardDatabase database;

   ViewGroup adContainer;
   com.google.android.gms.ads.AdView adView;
   RecordsListBroadcastReceiver recordReceiver;
   SearchHandler searchHandler;
   /** The query when a search started this screen, else null. */
   String searchQuery = null;

   /**
    * Creates the shared database on first use and starts loading it whenever it is not loaded
    * (first use, or after the list screen closed and flushed it). BaseActivity calls it for every
    * screen but the lock screens, which read the database on their own.
    */
   static CardDatabase openDatabase(Context context) {
      if (database == null) {
         database = new CardDatabase(context.getApplicationContext());
      }
      if (!database.userInfoLoaded) {
         database.startLoading(context.getApplicationContext(), true);
      }
      return database;
   }

   private void setupAds() {
      adView = new com.google.android.gms.ads.AdView(this);
      adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
      adView.setAdUnitId("YOUR_AD_UNIT_ID");
      com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
      adContainer.removeAllViews();
      adContainer.addView(adView);
      adView.setAdListener(new RecordsListAdListener(this));
      adView.loadAd(adRequest);
   }

   private void readSearch(Intent intent) {
      if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
         String query = intent.getStringExtra(SearchManager.QUERY);
         searchQuery = (query == null) ? "" : query.trim();
      }
   }

   /**
    * Puts the records whose title holds the query in the list. Runs after the fragment has filled
    * the list, and again each time the store reloads it.
    */
   void showSearchResults() {
      if (searchQuery == null || !database.cardsLoaded) {
         return;
      }
      ListView list = (ListView) findViewById(android.R.id.list);
      if (list == null || !(list.getAdapter() instanceof CardListAdapter)) {
         return;
      }
      String query = searchQuery.toLowerCase(Locale.getDefault());
      ArrayList<Record> found = new ArrayList<Record>();
      for (Record record : database.getCards()) {
         if (record.name != null && record.name.toLowerCase(Locale.getDefault()).contains(query)) {
            found.add(record);
         }
      }
      CardListAdapter adapter = (CardListAdapter) list.getAdapter();
      adapter.setItems(found);
      adapter.notifyDataSetChanged();

      ActionBar actionBar = getSupportActionBar();
      actionBar.setTitle(searchQuery);
      actionBar.setSubtitle(getString(R.string.displaying_n_records).replace("xyz", "" + found.size()));
   }

   public void openEditRecord(int id) {
      Intent intent = new Intent(this, AddEditRecordActivity.class);
      intent.putExtra("id", id);
      startActivity(intent);
   }

   public void openRecordDetails(int id, boolean fromSearch) {
      Intent intent = new Intent(this, RecordDetailsActivity.class);
      intent.putExtra("id", id);
      // A search result may lie outside the selected category: the details then page through
      // all records.
      intent.putExtra("fromsearch", fromSearch || searchQuery != null);
      startActivity(intent);
   }

   /**
    * Stores the record as it is in memory again; with notify the list is refreshed to show it.
    */
   public void refreshRecord(int id, boolean notify) {
      Record record = database.findCard(id);
      if (record != null) {
         database.saveCard(record, notify);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      applyTheme();
      setContentView(R.layout.activity_main);

      // Looked up before the fragment's own layout (which has an ad_holder too) is added.
      adContainer = (ViewGroup) findViewById(R.id.ad_holder);

      readSearch(getIntent());

      if (savedInstanceState == null) {
         RecordsListFragment recordsFragment = new RecordsListFragment();
         recordsFragment.setArguments(new Bundle());
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.add(R.id.container, recordsFragment, "recordslist");
         transaction.commit();
      }

      searchHandler = new SearchHandler(new WeakReference<RecordsListActivity>(this));

      if (searchQuery == null) {
         recordReceiver = new RecordsListBroadcastReceiver(this);
         registerAppReceiver(this, recordReceiver, RECORD_CHANGED_ACTION);
      }

      setupAds();
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Added after the fragment's handler, so a reload refills the list first and the search
      // results are put back after it.
      database.addHandler(searchHandler);
   }

   @Override
   protected void onResumeFragments() {
      super.onResumeFragments();
      showSearchResults();
   }

   @Override
   protected void onResume() {
      if (adView != null) {
         adView.resume();
      }
      super.onResume();
   }

   @Override
   protected void onPause() {
      if (adView != null) {
         adView.pause();
      }
      super.onPause();
   }

   @Override
   protected void onDestroy() {
      if (adView != null) {
         adView.destroy();
      }
      if (recordReceiver != null) {
         unregisterReceiver(recordReceiver);
         recordReceiver = null;
      }
      database.removeHandler(searchHandler);
      // Leaving the app (back, the exit panel, the quit broadcast): the records leave memory and
      // are read again, from a restored backup too, on the next start.
      if (isFinishing() && searchQuery == null) {
         database.flush();
      }
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The fragment inflates R.menu.activity_main and handles home and upgrade itself.
      Intent intent;
      switch (item.getItemId()) {
         case R.id.menu_categories:
            intent = new Intent(this, CategoryListActivity.class);
            break;
         case R.id.menu_settings:
            intent = new Intent(this, NewSettingsActivity.class);
            break;
         case R.id.menu_backup:
            intent = new Intent(this, BackupSelectorActivity.class);
            break;
         case R.id.menu_about:
            intent = new Intent(this, AboutActivity.class);
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      startActivity(intent);
      return true;
   }

   @Override
   public void onBackPressed() {
      if (searchQuery != null) {
         // Search results opened over the list (the search starts this screen anew): back
         // returns to it.
         super.onBackPressed();
         return;
      }
      // The first back shows the fragment's exit panel (its message finishes the app, and the
      // fragment drops the options menu while it shows); a second back finishes.
      View exitPanel = findViewById(R.id.ad_holder_container);
      if (exitPanel != null && exitPanel.getVisibility() != View.VISIBLE) {
         exitPanel.setVisibility(View.VISIBLE);
         supportInvalidateOptionsMenu();
      }
      else {
         finish();
      }
   }

   /**
    * Puts the search results back each time the store reloads the categories (which resets the
    * title) or the records (which refills the list).
    */
   static class SearchHandler extends Handler {

      WeakReference<RecordsListActivity> activityRef;

      SearchHandler(WeakReference<RecordsListActivity> activityRef) {
         this.activityRef = activityRef;
      }

      @Override
      public void handleMessage(Message msg) {
         RecordsListActivity activity = activityRef.get();
         if (activity != null && (msg.what == 1 || msg.what == 2)) {
            activity.showSearchResults();
         }
         super.handleMessage(msg);
      }
   }
}
