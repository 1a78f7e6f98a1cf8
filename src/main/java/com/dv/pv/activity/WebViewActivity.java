package com.dv.pv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.gs.saveit.R;

/**
 * Shows the page of the "url" extra under the "title" extra. With "tos" the page is the terms of
 * use, with accept and decline buttons; with "fromlaunch" accepting goes on to the records list.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

   WebView webView;
   boolean termsOfUse = false;
   boolean fromLaunch = false;

   public static boolean isTermsAccepted(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tos_accepted", false);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTheme(R.style.Theme_Green);
      setContentView(R.layout.webview);

      Intent intent = getIntent();
      termsOfUse = intent.getBooleanExtra("tos", false);
      fromLaunch = intent.getBooleanExtra("fromlaunch", false);

      String title = intent.getStringExtra("title");
      if (title != null) {
         setTitle(title);
      }
      // Terms of use are answered with the buttons, not left with up.
      getSupportActionBar().setDisplayHomeAsUpEnabled(!termsOfUse);

      View acceptButton = findViewById(R.id.accept);
      View declineButton = findViewById(R.id.decline);
      if (termsOfUse) {
         acceptButton.setOnClickListener(this);
         declineButton.setOnClickListener(this);
      }
      else {
         acceptButton.setVisibility(View.GONE);
         declineButton.setVisibility(View.GONE);
      }

      webView = (WebView) findViewById(R.id.webview);
      String url = intent.getStringExtra("url");
      if (url != null) {
         webView.loadUrl(url);
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.accept:
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tos_accepted", true).apply();
            if (fromLaunch) {
               startActivity(new Intent(this, RecordsListActivity.class));
            }
            finish();
            break;
         case R.id.decline:
            decline();
            break;
      }
   }

   private void decline() {
      if (fromLaunch) {
         // Started in place of the lock screen: leaving the terms leaves the app.
         sendBroadcast(new Intent(QUIT_ACTION));
      }
      finish();
   }

   @Override
   public void onBackPressed() {
      if (termsOfUse) {
         decline();
      }
      else {
         super.onBackPressed();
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

   @Override
   protected void onDestroy() {
      if (webView != null) {
         webView.destroy();
      }
      super.onDestroy();
   }
}
