package com.dv.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dv.pv.activity.AboutActivity;
import com.gs.saveit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

   /** The records list's menu opens About; each link hands the right intent to another app. */
   @Test
   public void aboutFromMenuShowsVersionAndOpensLinks() {
      AppHost host = new AppHost();
      host.launch().findViewById(R.id.accept).performClick();
      shadowOf(host.settle()).clickMenuItem(R.id.menu_about);
      Activity about = host.settle();
      assertEquals(AboutActivity.class, about.getClass());
      String version = about.getString(R.string.version) + " 1.0";
      assertTrue(AppHost.screenText(about), AppHost.screenText(about).contains(version));

      about.findViewById(R.id.feedback).performClick();
      Intent mail = chosen(host);
      assertEquals(Intent.ACTION_SENDTO, mail.getAction());
      assertEquals("mailto:support@example.com", mail.getDataString());
      assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Password Vault " + version));

      about.findViewById(R.id.rate_us).performClick();
      assertEquals("market://details?id=com.gs.saveit", last(host).getDataString());
      about.findViewById(R.id.company).performClick();
      assertEquals("https://www.example.com/", last(host).getDataString());

      // The store code is "gp": the invite options show and open mail and SMS.
      assertEquals(View.VISIBLE, about.findViewById(R.id.invite_friends_options).getVisibility());
      about.findViewById(R.id.invite_email).performClick();
      assertEquals(Intent.ACTION_SEND, chosen(host).getAction());
      about.findViewById(R.id.invite_sms).performClick();
      assertEquals("sms:", last(host).getDataString());
      assertTrue(last(host).getStringExtra("sms_body").endsWith(about.getString(R.string.web_link)));
      shadowOf(about.getApplication()).checkActivities(true); // no app takes "sms:"
      about.findViewById(R.id.invite_sms).performClick();
      assertEquals("Couldn't launch the messaging app", ShadowToast.getTextOfLatestToast());
   }

   private static Intent last(AppHost host) {
      host.settle();
      return host.outside.get(host.outside.size() - 1);
   }

   private static Intent chosen(AppHost host) {
      Intent chooser = last(host);
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
   }
}
