package com.dv.pv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: starts the activity the manifest marks as launcher, starts
 * every activity of the app that a screen asks for, hands results back and ends finished screens.
 * Intents for other apps (mail, market, browser) are kept in {@link #outside}.
 */
public class AppHost {

   public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
   public final List<Intent> outside = new ArrayList<>();
   final Application app = RuntimeEnvironment.getApplication();

   public Activity launch() {
      start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
      return settle();
   }

   public Activity start(Intent intent) {
      Class<? extends Activity> type;
      try {
         type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
         throw new IllegalStateException(e);
      }
      if (!stack.isEmpty()) {
         controller().pause().stop();
      }
      stack.add(Robolectric.buildActivity(type, intent).setup());
      return settle();
   }

   public ActivityController<? extends Activity> controller() {
      return stack.get(stack.size() - 1);
   }

   public Activity top() {
      return stack.isEmpty() ? null : controller().get();
   }

   /** Runs the main looper and waits for background work until no screen starts or ends. */
   public Activity settle() {
      long end = System.currentTimeMillis() + 10000;
      int quiet = 0;
      while (quiet < 10 && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         boolean changed = false;
         Intent next = shadowOf(app).getNextStartedActivity();
         if (next != null) {
            changed = true;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
               start(next);
            } else {
               outside.add(next);
            }
         }
         for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
               changed = true;
               finish(i);
            }
         }
         if (changed) {
            quiet = 0;
         } else {
            quiet++;
            try {
               Thread.sleep(10);
            } catch (InterruptedException e) {
               throw new IllegalStateException(e);
            }
         }
      }
      return top();
   }

   private void finish(int i) {
      ActivityController<? extends Activity> c = stack.remove(i);
      Activity done = c.get();
      boolean wasTop = i == stack.size();
      if (!done.isDestroyed()) {
         if (wasTop) {
            c.pause().stop();
         }
         c.destroy();
      }
      if (wasTop && !stack.isEmpty()) {
         Activity below = top();
         controller().restart().resume();
         if (shadowOf(done).getResultCode() != 0 || shadowOf(done).getResultIntent() != null) {
            shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
         }
      }
   }

   /** The texts on a screen, in view order, each on its own line; a web view shows its address. */
   public static String screenText(Activity activity) {
      StringBuilder out = new StringBuilder();
      collect(activity.getWindow().getDecorView(), out);
      return out.toString();
   }

   private static void collect(View v, StringBuilder out) {
      if (v.getVisibility() != View.VISIBLE) {
         return;
      }
      if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
         out.append(((TextView) v).getText()).append('\n');
      } else if (v instanceof WebView) {
         out.append("[page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("]\n");
      }
      if (v instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
         }
      }
   }
}
