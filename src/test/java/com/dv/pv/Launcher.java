package com.dv.pv;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its host would and prints the screen it shows: mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

   @Test
   public void start() {
      Activity shown = new AppHost().launch();
      System.out.println("Showing: " + shown.getClass().getName());
      System.out.print(AppHost.screenText(shown));
   }
}
