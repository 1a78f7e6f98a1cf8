/*
 * Hosts an IconGridFragment and returns the picked icon's position to the caller as the "position"
 * extra with RESULT_OK. Home or up navigation finishes without setting a result, so the caller
 * gets the default cancelled result.
 */
package com.dv.pv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dv.pv.ui.IconGridFragment;
import com.gs.saveit.R;

public class IconGridActivity extends BaseActivity implements IconGridFragment.OnIconSelectedListener {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTheme(R.style.Theme_Green);
      
      setContentView(R.layout.activity_main);
      
      IconGridFragment cf = new IconGridFragment();
      cf.setListener((IconGridFragment.OnIconSelectedListener)this);
      cf.setArguments(new Bundle());
      
      androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
      // replace, not add, so any fragment already in the container is swapped out instead of
      // stacked under this one.
      trans.replace(R.id.container, cf);
      trans.commit();
   } 


   @Override
   public void onHomeClicked() {
      finish();
   }


   @Override
   public void onIconSelected(int position) {
      Intent intent = new Intent();
      intent.putExtra("position", position);
      setResult(RESULT_OK, intent);
      finish();
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if(id == android.R.id.home) {
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

}
