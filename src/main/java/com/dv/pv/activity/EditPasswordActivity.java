package com.dv.pv.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dv.pv.ui.PasswordFragment;
import com.gs.saveit.R;

/**
 * Hosts PasswordFragment in R.id.container with an empty argument bundle.
 */
public class EditPasswordActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTheme(R.style.Theme_Green);
      setContentView(R.layout.activity_main);
      Fragment fragment = new PasswordFragment();
      Bundle args = new Bundle();
      fragment.setArguments(args);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment);
      transaction.commit();
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         // Up navigation only finishes; it does not set a result.
         case android.R.id.home:
            finish();
            break;
         default:
            break;
      }
      return super.onOptionsItemSelected(item);
   }

}
