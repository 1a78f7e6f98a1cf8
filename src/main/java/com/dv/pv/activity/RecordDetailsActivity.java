/*
 * Shows one record in a CardDetailFragment with a banner ad below it. The record id and a
 * "fromsearch" flag come from the intent and are passed on as fragment arguments. closeScreen and
 * openEditRecord are public, so callers can finish this screen or open the editor for a record.
 * The activity forwards pause, resume and destroy to the ad view.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.dv.pv.ui.CardDetailFragment;
import com.gs.saveit.R;

public class RecordDetailsActivity extends BaseActivity {
   
   com.google.android.gms.ads.AdView adView;
   ViewGroup adContainer;
  
   CardDetailFragment recordsFragment;
   
   private void setupRecordsList()  {
      int id = getIntent().getIntExtra("id", -1);
      boolean fromSearch = getIntent().getBooleanExtra("fromsearch", false);
      
      recordsFragment = new CardDetailFragment();
      
      Bundle args = new Bundle();
      args.putBoolean("fromsearch", fromSearch);
      // -1 is the default for a missing extra, so in that case no id goes into the arguments at
      // all.
      if(id != -1)
         args.putInt("id", id);
      recordsFragment.setArguments(args);
      
      androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, recordsFragment, "recordslist");
      transaction.commit();

      adContainer = (ViewGroup)findViewById(R.id.ad_holder);

      setupAds();
   }
   
   private void setupAds() {
      adView = new com.google.android.gms.ads.AdView(this);
      adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
      adView.setAdUnitId("YOUR_AD_UNIT_ID");
      com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
      // The container is emptied first so it holds only the new ad view.
      adContainer.removeAllViews();
      adContainer.addView(adView);
      adView.setAdListener(new RecordDetailsAdListener(this));
      adView.loadAd(adRequest);
   }
   
   public void closeScreen() {
      finish();
   }
   
   public void openEditRecord(int id) {
      Intent intent = new Intent(RecordDetailsActivity.this, AddEditRecordActivity.class);
      intent.putExtra("id", id);
      startActivity(intent);
   }
   
   @Override
   void applyTheme() {
      PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0);
      // Always applies the green theme; onCreate calls this before setContentView so the inflated
      // layout uses it.
      setTheme(R.style.Theme_Green);
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      applyTheme();
      setContentView(R.layout.activity_main);
      setupRecordsList();
   }
   
   @Override
   protected void onDestroy()
   {
      // Releases the ad view before the activity goes away.
      if(adView != null) {
         adView.destroy();  
      }
      super.onDestroy();
   }

   @Override
   protected void onPause()
   {
      if(adView != null) {
         adView.pause();
      }
      super.onPause();
   }

   @Override
   protected void onResume()
   {
      if(adView != null) {
         adView.resume();
      }
      super.onResume();
   }
}
