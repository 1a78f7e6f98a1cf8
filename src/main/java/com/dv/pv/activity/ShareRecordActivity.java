/*
 * Creates a RecordShareFragment and passes it the record id from the launching intent's "id"
 * extra, which is 0 when absent. The fragment is added to the container only on first creation,
 * and the up button finishes the activity.
 */
package com.dv.pv.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.dv.pv.ui.RecordShareFragment;
import com.gs.saveit.R;

/**
 * Hosts RecordShareFragment for the record given by the "id" extra.
 */
public class ShareRecordActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTheme(R.style.Theme_Green);
      setContentView(R.layout.activity_main);

      // After recreation the fragment manager restores the fragment already added, so adding it
      // again would place a second copy.
      if (savedInstanceState == null) {
         RecordShareFragment fragment = new RecordShareFragment();
         Bundle args = new Bundle();
         args.putInt("id", getIntent().getIntExtra("id", 0));
         fragment.setArguments(args);

         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.add(R.id.container, fragment);
         transaction.commit();
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
