/*
 * Drives the app's lock screens through an AppHost under Robolectric: each test stores a master
 * password or leaves none, launches, acts on the screen and checks which screen the host settles
 * on. Every wrong-password case goes through one helper that checks the cleared field, the error
 * text, a 50 ms vibration and that the same lock screen is still on top. The away helper fakes
 * time spent in the background by rewriting the "background_time" preference between stop and
 * restart, so the timeout tests need no real waiting. Before each test the static
 * RecordsListActivity.database is cleared, so each test starts as a new process would.
 */
package com.dv.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dv.database.CardDatabase;
import com.dv.database.NewSettingsActivity;
import com.dv.pv.activity.BiometricPwdActivity;
import com.dv.pv.activity.GenericPwdActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.SettingsActivity;
import com.dv.pv.activity.WebViewActivity;
import com.gs.saveit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

   /**
    * The Robolectric application; the preferences below and every CardDatabase made in these tests
    * are tied to it.
    */
   final Context app = RuntimeEnvironment.getApplication();
   /**
    * Default preferences, where the tests write tos_accepted and background_time.
    */
   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
   /**
    * JUnit makes a new instance for each test, so each test gets its own host and screen stack.
    */
   final AppHost host = new AppHost();

   @Before
   public void freshProcess() {
      // The loaded store sits in a static field that would otherwise carry over from an earlier
      // test; null stands for a process with no store loaded yet.
      RecordsListActivity.database = null;
   }

   /** Sets the master password as the app stores it: the sample records re-encrypted with it. */
   void setPassword() {
      // The loads come before saveUserInfo so the records it re-encrypts with the new password are
      // in memory.
      CardDatabase db = new CardDatabase(app);
      db.loadUserInfo();
      db.loadTypes();
      db.loadCards();
      db.saveUserInfo("", "secret", "my hint");
      db.close();
      // commit writes at once, so the launch that follows sees the terms as accepted and goes to
      // the lock screen rather than the terms page.
      prefs.edit().putBoolean("tos_accepted", true).commit();
   }

   /**
    * Both lock screens use the same password view id, so these helpers serve the biometric and the
    * generic screen alike.
    */
   static EditText field(Activity lock) {
      return lock.findViewById(R.id.password);
   }

   static void type(Activity lock, String text) {
      field(lock).setText(text);
   }

   static void enter(Activity lock) {
      // Only an ACTION_UP Enter is sent; the tests expect that event alone to submit, as the OK
      // button does.
      field(lock).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
   }

   /**
    * A refusal must clear the field, set the error and buzz for 50 ms. The vibrator shadow is then
    * reset so the next refusal is measured on its own, and the lock screen must still be on top.
    */
   void assertRefused(Activity lock) {
      assertEquals("", field(lock).getText().toString());
      assertEquals("Incorrect password", String.valueOf(field(lock).getError()));
      assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
      ShadowVibrator.reset();
      assertSame(lock, host.settle());
   }

   @Test
   public void lockScreenAsksForThePassword() {
      setPassword();
      // Terms accepted and a password stored, so launch lands on the password screen; no
      // fingerprint hardware is faked here, so no biometric prompt opens.
      Activity lock = host.launch();
      assertEquals(BiometricPwdActivity.class, lock.getClass());
      assertNull(ShadowBiometricPrompt.getCurrentPrompt());

      type(lock, "wrong");
      // The same wrong entry is refused through the OK button and then through Enter.
      lock.findViewById(R.id.ok).performClick();
      assertRefused(lock);
      enter(lock);
      assertRefused(lock);

      lock.findViewById(R.id.hint).performClick();
      assertEquals("my hint", ShadowToast.getTextOfLatestToast());

      type(lock, "secret");
      enter(lock);
      // After the right password only the records list is left on the stack, so the lock screen
      // has closed.
      assertEquals(RecordsListActivity.class, host.settle().getClass());
      assertEquals(1, host.stack.size());
   }

   @Test
   public void termsAreAskedUntilAccepted() {
      Activity terms = host.launch();
      assertEquals(WebViewActivity.class, terms.getClass());
      String text = AppHost.screenText(terms);
      assertTrue(text, text.contains("Terms of use\n"));
      assertTrue(text, text.contains("[page file:///android_asset/tos_pvlite.html]"));

      terms.findViewById(R.id.decline).performClick();
      // Declining closes the app: nothing is left on top and the acceptance is not stored, so the
      // next launch asks again.
      assertNull(host.settle());
      assertFalse(WebViewActivity.isTermsAccepted(app));

      terms = host.launch();
      assertEquals(WebViewActivity.class, terms.getClass());
      terms.findViewById(R.id.accept).performClick();
      Activity list = host.settle();
      assertEquals(RecordsListActivity.class, list.getClass());
      // Once the terms are accepted a new launch goes straight to the list; the stack then holds
      // this list and the earlier one.
      assertEquals(RecordsListActivity.class, host.launch().getClass());
      assertEquals(2, host.stack.size());
   }

   @Test
   public void fingerprintUnlocks() {
      // The feature, the hardware and an enrolled finger are all faked, so the lock screen opens a
      // BiometricPrompt next to the password field.
      shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
      FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
      ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
      shadow.setIsHardwareDetected(true);
      shadow.setHasEnrolledFingerprints(true);
      setPassword();
      Activity lock = host.launch();
      assertEquals(BiometricPwdActivity.class, lock.getClass());
      BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
      assertEquals("Use password", prompt.getNegativeButtonText());

      // The prompt's negative button is reached through its private fields, and its listener is
      // called as a tap on "Use password" would call it.
      Object negative = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");
      DialogInterface.OnClickListener usePin = ReflectionHelpers.getField(negative, "listener");
      usePin.onClick(null, DialogInterface.BUTTON_NEGATIVE);
      SharedPreferences sticky = app.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
      // The read defaults to false, so a true result proves use_pin was written as true.
      assertTrue(sticky.getBoolean("use_pin", false));

      // Tapping the message turns use_pin off again; the read defaults to true, so false proves it
      // was written rather than removed. The open prompt then succeeds and unlocks.
      lock.findViewById(R.id.message).performClick();
      assertFalse(sticky.getBoolean("use_pin", true));
      ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
      assertEquals(RecordsListActivity.class, host.settle().getClass());
   }

   @Test
   public void genericLockScreenAsksForThePassword() {
      setPassword();
      // Started by an intent rather than by launch, because launch chooses the biometric screen.
      Activity lock = host.start(new Intent(app, GenericPwdActivity.class));
      assertEquals(GenericPwdActivity.class, lock.getClass());
      // The message view, which on the biometric screen switches back from password entry, is
      // hidden here.
      assertEquals(View.GONE, lock.findViewById(R.id.message).getVisibility());
      lock.findViewById(R.id.hint).performClick();
      assertEquals("my hint", ShadowToast.getTextOfLatestToast());
      type(lock, "wrong");
      enter(lock);
      assertRefused(lock);
      type(lock, "secret");
      lock.findViewById(R.id.ok).performClick();
      assertEquals(RecordsListActivity.class, host.settle().getClass());
      assertEquals(1, host.stack.size());
   }

   /** Leaves the app for the given seconds and comes back; returns the screen then shown. */
   Activity away(int seconds) {
      // Pause and stop come first, so any background time written on stop is replaced by the value
      // below.
      host.controller().pause().stop();
      // Example: seconds = 40 stores now minus 40000 ms, so the return looks 40 s late against a
      // 30 s timeout.
      prefs.edit().putLong("background_time", System.currentTimeMillis() - seconds * 1000L).commit();
      // Restart and resume replay the return to the foreground, which is when the timeout is
      // checked.
      host.controller().restart().resume();
      return host.settle();
   }

   @Test
   public void locksAfterTheTimeoutChosenInSettings() throws Exception {
      setPassword();
      Activity lock = host.launch();
      type(lock, "secret");
      lock.findViewById(R.id.ok).performClick();
      Activity list = host.settle();

      // The timeout is set to 30 through the preference screen itself; closing that screen must
      // not bring up the lock.
      PreferenceActivity settings = (PreferenceActivity) host.start(new Intent(app, NewSettingsActivity.class));
      ((ListPreference) settings.findPreference("timeout")).setValue("30");
      settings.finish();
      assertSame(list, host.settle());

      // A rotation after a return within the timeout is not a return.
      assertSame(list, away(29));
      // More than a second of real time passes after the return before the rotation, and the
      // rotation still must not lock.
      Thread.sleep(1500);
      Configuration turned = new Configuration(list.getResources().getConfiguration());
      turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
      host.controller().configurationChange(turned);
      // Only the class is compared, because the host may show a new list instance after the
      // configuration change.
      assertEquals(RecordsListActivity.class, host.settle().getClass());
      lock = away(40);
      // 40 s is over the 30 s timeout, so the lock shows, started with whyamilaunched set to 2.
      assertEquals(BiometricPwdActivity.class, lock.getClass());
      assertEquals(2, lock.getIntent().getIntExtra("whyamilaunched", 0));
      type(lock, "secret");
      lock.findViewById(R.id.ok).performClick();
      assertEquals(RecordsListActivity.class, host.settle().getClass());

      // Back on the lock screen closes every screen, the settings too.
      host.start(new Intent(app, NewSettingsActivity.class));
      // The settings screen is still open under this lock screen when Back is pressed.
      lock = away(40);
      // Both the down and the up Back events are sent, so the lock screen receives a whole key
      // press.
      lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      // Null means no screen at all is left, the settings included.
      assertNull(host.settle());
   }

   @Test
   public void noLockWithoutPasswordOrWithinTheTimeout() {
      Activity list = host.launch();
      list.findViewById(R.id.accept).performClick();
      list = host.settle();
      // With no password stored, even 1000 s away does not lock.
      assertSame(list, away(1000));

      // The password is saved directly in the store, bypassing the editor screen.
      RecordsListActivity.database.saveUserInfo(null, "secret", "my hint");
      host.start(new Intent(app, NewSettingsActivity.class)).finish(); // stores its default
      Activity settings = host.start(new Intent(app, SettingsActivity.class));
      ListView items = settings.findViewById(R.id.settings_items);
      // Row 0 opens the timeout choices. The two returns below show that item 4 picks a timeout of
      // at least 600 s and under 1000 s.
      items.performItemClick(null, 0, 0);
      ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
      settings.finish();
      assertSame(list, host.settle());
      assertSame(list, away(600));
      assertEquals(BiometricPwdActivity.class, away(1000).getClass());
   }
}
