package com.dv.pv.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dv.database.AuthenticationActivity;
import com.dv.database.CardDatabase;

/**
 * Base of the app's screens. Every screen finishes on the "com.dv.pvlite.QUIT" broadcast, and
 * when the app comes back after more than the "timeout" setting (seconds, negative for never,
 * 60 when unset) the lock screen is shown over it with launch reason 2 (unlock, then return).
 */
public class BaseActivity extends AppCompatActivity {

   public static final String QUIT_ACTION = "com.dv.pvlite.QUIT";

   private static LockWatcher lockWatcher;

   private BroadcastReceiver quitReceiver;

   /**
    * The lock screens themselves neither lock nor open the shared database.
    */
   static boolean isLockScreen(Activity activity) {
      return activity instanceof AuthenticationActivity || activity instanceof GenericPwdActivity;
   }

   /**
    * Index of the saved theme (stored as a number), kept within ThemeSelector.themeStyles.
    */
   static int savedThemeIndex(Context context) {
      int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
      return index < 0 || index >= ThemeSelector.themeStyles.length ? 0 : index;
   }

   void applyTheme() {
      setTheme(ThemeSelector.themeStyles[savedThemeIndex(this)]);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Application application = getApplication();
      if (lockWatcher == null || lockWatcher.application != application) {
         lockWatcher = new LockWatcher(application);
         application.registerActivityLifecycleCallbacks(lockWatcher);
      }

      if (!isLockScreen(this)) {
         RecordsListActivity.openDatabase(this);
      }

      quitReceiver = new QuitReceiver(this);
      registerAppReceiver(this, quitReceiver, QUIT_ACTION);
   }

   /**
    * Registers a receiver for a broadcast the app sends itself (not exported on API 33 and later).
    */
   public static void registerAppReceiver(Context context, BroadcastReceiver receiver, String action) {
      IntentFilter filter = new IntentFilter(action);
      if (Build.VERSION.SDK_INT >= 33)
         context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      else
         context.registerReceiver(receiver, filter);
   }

   @Override
   protected void onDestroy() {
      if (quitReceiver != null) {
         unregisterReceiver(quitReceiver);
         quitReceiver = null;
      }
      super.onDestroy();
   }

   public static class QuitReceiver extends BroadcastReceiver {

      final Activity activity;

      public QuitReceiver(Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         activity.finish();
      }
   }

   /**
    * Counts the app's started screens. When the last one stops the time is saved ("background_time",
    * kept in the preferences so it outlives the process); when a screen starts again after more
    * than the timeout, the lock screen is started over it.
    */
   static class LockWatcher implements Application.ActivityLifecycleCallbacks {

      final Application application;
      int startedCount = 0;

      LockWatcher(Application application) {
         this.application = application;
      }

      private boolean isPasswordSet() {
         CardDatabase database = RecordsListActivity.database;
         // Not known yet: lock anyway, the lock screen lets the user straight through when no
         // password is set.
         if (database == null || !database.userInfoLoaded)
            return true;
         String password = database.userInfo.password;
         return password != null && password.length() > 0;
      }

      @Override
      public void onActivityStarted(Activity activity) {
         if (startedCount == 0 && !isLockScreen(activity)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            long backgroundTime = prefs.getLong("background_time", 0);
            long timeout = prefs.getInt("timeout", 60);
            long away = System.currentTimeMillis() - backgroundTime;
            // Each return clears the time, so a later rotation is not measured against it.
            prefs.edit().putLong("background_time", 0).apply();
            if (backgroundTime > 0 && timeout >= 0 && away > timeout * 1000 && isPasswordSet()) {
               if (prefs.getInt("timeout_behaviour", 0) == 1) {
                  // The behaviour chosen in SettingsActivity: close the app instead of asking.
                  activity.sendBroadcast(new Intent(QUIT_ACTION));
               }
               else {
                  Intent intent = new Intent(activity, BiometricPwdActivity.class);
                  intent.putExtra("whyamilaunched", 2);
                  activity.startActivity(intent);
               }
            }
         }
         startedCount++;
      }

      @Override
      public void onActivityStopped(Activity activity) {
         if (startedCount > 0)
            startedCount--;
         // A screen rotating stops and starts again at once: that is not leaving the app.
         if (startedCount == 0 && !activity.isChangingConfigurations()) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                  .putLong("background_time", System.currentTimeMillis()).apply();
         }
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
   }
}
