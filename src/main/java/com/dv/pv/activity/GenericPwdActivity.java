/*
 * Gates entry to the app behind the stored password, or skips the gate when no password is set.
 * onCreate opens a CardDatabase; if its user info is not loaded yet, it starts a background
 * GenericPwdUnlockRunnable and defers the layout, which PasswordHandler later shows or skips when
 * a message with what 3 arrives. The OK button compares the typed text with the stored password.
 * proceedToNext then picks the next screen from the launch reason in the intent and finishes this
 * one, while the back key broadcasts QUIT_ACTION.
 */
package com.dv.pv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dv.database.CardDatabase;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;

public class GenericPwdActivity extends BaseActivity implements View.OnClickListener {
   
   /**
    * Read from the "whyamilaunched" extra; proceedToNext treats 0 as a normal launch and 2 as
    * finish-only.
    */
   int launchReason = 0 ;    // Normal app launch
   String savedPassword = "";
   EditText passwordField;
   
   PasswordHandler handler;
   public CardDatabase passwordStore;
   Vibrator vibrator;
   /**
    * Nothing shown here sets this, so the password checks in onCreate run on every creation.
    */
   boolean initialized = false;
   
   Button okButton, hintButton;
   
   private void openRecordsList()
   {
      Intent intent = new Intent(this, RecordsListActivity.class);
      startActivity(intent);  
   }
   
   private void openTermsOfUse()
   {
      Intent intent = new Intent(this, WebViewActivity.class);
      intent.putExtra("fromlaunch", true);
      intent.putExtra("tos", true);
      intent.putExtra("title", getString(R.string.terms_of_use));
      intent.putExtra("url", "file:///android_asset/tos_pvlite.html");
      startActivity(intent);
   }
   
   /**
    * Binds both buttons to onClick, hides the message view and sends key presses in the password
    * field to GenericPwdKeyListener; it must run after setContentView because it looks views up in
    * the inflated layout.
    */
   private void setupViews()
   {
      okButton = (Button)findViewById(R.id.ok);
      hintButton = (Button)findViewById(R.id.hint);
      passwordField = (EditText)findViewById(R.id.password);
               
      okButton.setOnClickListener(this);
      hintButton.setOnClickListener(this);
      
      findViewById(R.id.message).setVisibility(View.GONE);
      passwordField.setOnKeyListener(new GenericPwdKeyListener(this));
   }
     
   @Override
   public boolean dispatchKeyEvent(KeyEvent event)
   {
      int action = event.getKeyCode();
      
      // The broadcast goes out for every back key event that reaches here, and the event is still
      // passed on so default back handling also applies.
      if (action == KeyEvent.KEYCODE_BACK) {
         // Quit the app when back is pressed
         Intent intent = new Intent(QUIT_ACTION);
         sendBroadcast(intent);
      }
      return super.dispatchKeyEvent(event);
   }

   @Override 
   public void onClick(View v)
   {
      int id = v.getId();
      
      switch( id )
      {
         case R.id.ok :
         {
            String pwdString = passwordField.getText().toString();
            // Plain string equality against the stored password; on a mismatch the field is
            // cleared, an error is shown on it and the device vibrates for 50 ms.
            if(pwdString.equals(passwordStore.userInfo.password)) {            
               // Password matched...take user into password database
               proceedToNext();
            }
            else {
               passwordField.setText("");
               passwordField.setError(getString(R.string.incorrect_password));
               vibrator.vibrate(50);
            }
            break;
         }
         case R.id.hint:
         {
            String text = passwordStore.userInfo.hint;
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            
            break;
         }
      }
   }
   
   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      super.onCreate(savedInstanceState);
      // Set before any layout is inflated so the views pick up this theme.
      setTheme(R.style.Theme_Green_NoActionbar);
      
      vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
      handler = new PasswordHandler();
      // The handler holds the activity only through this weak reference, so queued messages do not
      // keep the activity itself reachable.
      handler.activityRef = new WeakReference<GenericPwdActivity>(this);
      launchReason = getIntent().getIntExtra("whyamilaunched", 0);

      passwordStore = new CardDatabase(this);
      if(!initialized) {
         // Returning early skips setContentView; the layout is then set only by PasswordHandler
         // once loading finishes.
         if(!passwordStore.userInfoLoaded)   {
            // user info not loaded from db
            new Thread(new GenericPwdUnlockRunnable(GenericPwdActivity.this)).start();
            return;
         }
         else {
            // Check if password field exists and show it
            if(passwordStore.userInfo.password == null || passwordStore.userInfo.password.equals(""))  {
               // No password exists. Proceed with next activity according to launch reason
               proceedToNext();
               return;
            }
         }
      }
      
      setContentView(R.layout.enterpassword_new);   
      setupViews();      
   }
   
   @Override
   protected void onDestroy()
   {
      // Detaches this activity's handler from the store before flushing it.
      passwordStore.removeHandler(handler);
      passwordStore.flush();
      super.onDestroy();
   }
   
   public void proceedToNext()
   {
      // With reason 0 the user goes to the records list if the terms were accepted, otherwise to
      // the terms page; with 2, or any other value, no screen is opened. The finish() after the
      // switch runs in every case, so this screen never stays behind the next one.
      switch(launchReason) {
         case 0:
         {
            if(WebViewActivity.isTermsAccepted(GenericPwdActivity.this)) 
               openRecordsList();
            else 
               openTermsOfUse();
            break;
         }
         case 2:
         {
            finish();
            break;
         }
      }      
      finish();
   }
   
   static class PasswordHandler extends Handler {
      WeakReference<GenericPwdActivity> activityRef;
      
      @Override
      public void handleMessage(Message msg)   
      {
         GenericPwdActivity activity =  activityRef.get();
         
         // User info has been loaded
         if(msg.what == 3) {
            // TextUtils.isEmpty covers both null and "", matching the checks in onCreate.
            if(TextUtils.isEmpty(activity.passwordStore.userInfo.password))                  
               activity.proceedToNext();            
            else {
               activity.setContentView(R.layout.enterpassword_new);   
               activity.setupViews();
            }
         }
         
         super.handleMessage(msg);
      }
   }
}
