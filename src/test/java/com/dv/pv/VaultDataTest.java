/*
 * Tests the store beneath the screens. The first start writes the DefaultData samples encrypted;
 * records and categories survive a new password, a reload and deletion; and AesCryptor gives back
 * the plain text only with the key it encrypted with. load() opens a second CardDatabase on the
 * same file and spins until both loaded flags are set, so what it reads is what flush wrote, not
 * what the first store still holds in memory.
 */
package com.dv.pv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dv.database.AesCryptor;
import com.dv.database.CardDatabase;
import com.dv.database.CardType;
import com.dv.database.DefaultData;
import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VaultDataTest {

   private final Context app = RuntimeEnvironment.getApplication();

   @Before
   public void newProcess() {
      // No store from an earlier test, so each test loads from disk.
      RecordsListActivity.database = null;
   }

   /** The first start makes the database with the sample data, stored encrypted. */
   @Test
   public void newDatabaseHoldsEncryptedSamples() throws Exception {
      AppHost host = new AppHost();
      // Accepting the terms opens the list, which creates the database with its samples.
      host.launch().findViewById(R.id.accept).performClick();
      host.settle();
      CardDatabase db = RecordsListActivity.database;
      assertEquals(DefaultData.typeNames[1], db.findType(DefaultData.typeIds[1]).name);
      assertEquals(DefaultData.typeNames.length, db.getTypes().size());
      assertEquals(DefaultData.cardTitles.length, db.getCards().size());
      // Sample 2's values read back decrypted, equal to the values in DefaultData.
      assertArrayEquals(DefaultData.cardFieldValues[2], find(db, DefaultData.cardTitles[2]).fieldValues);

      StringBuilder stored = new StringBuilder();
      // Every file in the database directory is read as ISO-8859-1, which maps each byte to one
      // char, so stored plain text would show up as a substring.
      for (File file : app.getDatabasePath("data_bank").getParentFile().listFiles()) {
         stored.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
      }
      for (String title : DefaultData.cardTitles) {
         assertFalse(title, stored.toString().contains(title));
      }
      // The check covers a field value too, not only titles.
      assertFalse(stored.toString().contains(DefaultData.cardFieldValues[2][1]));
   }

   /** A record and a category, masking included, survive a new password, reload and delete. */
   @Test
   public void recordsAndCategoriesRoundTrip() {
      CardDatabase db = load(app);
      // A new password re-encrypts the samples, which must still read back correctly after the
      // reload.
      db.saveUserInfo(null, "secret", "hint");
      CardType type = new CardType();
      type.name = "Server";
      type.fieldNames = new String[] {"Host", "Key"};
      type.fieldMasked = new boolean[] {false, true};
      db.addType(type);
      Record record = new Record();
      record.name = "Router";
      record.categoryId = type.id;
      record.fieldNames = new String[] {"User", "Password"};
      record.fieldValues = new String[] {"admin", "first"};
      record.fieldMasked = new boolean[] {false, true};
      record.notes = "note";
      // addCard is relied on to fill record.id, which is used below to find and delete the record.
      db.addCard(record);
      record.fieldValues = new String[] {"admin", "changed"};
      db.saveCard(record, true);
      // flush writes the changes out before a second store opens the file.
      db.flush();

      db = load(app);
      assertEquals("secret", db.userInfo.password);
      Record back = db.findCard(record.id);
      assertEquals("Router note", back.name + " " + back.notes);
      assertArrayEquals(record.fieldValues, back.fieldValues);
      // The masking flags come back per field, in order.
      assertTrue(back.fieldMasked[1] && !back.fieldMasked[0]);
      CardType typeBack = db.findType(type.id);
      assertArrayEquals(type.fieldNames, typeBack.fieldNames);
      assertTrue(typeBack.fieldMasked[1] && !typeBack.fieldMasked[0]);
      // A sample untouched by the test still decrypts under the new password.
      assertArrayEquals(DefaultData.cardFieldValues[4], find(db, DefaultData.cardTitles[4]).fieldValues);
      assertEquals(DefaultData.typeNames[0], db.findType(DefaultData.typeIds[0]).name);

      db.deleteCard(record.id);
      db.deleteType(type.id);
      db.flush();
      db = load(app);
      assertNull(db.findCard(record.id));
      assertNull(db.findType(type.id));
      // After deleting, only the samples remain.
      assertEquals(DefaultData.cardTitles.length, db.getCards().size());
   }

   @Test
   public void valuesReadBackOnlyWithTheRightKey() {
      AesCryptor right = new AesCryptor();
      right.setKey("secret");
      AesCryptor wrong = new AesCryptor();
      // The wrong key differs only in the case of its first letter.
      wrong.setKey("Secret");
      String stored = right.encrypt("p@ss word");
      assertNotEquals("p@ss word", stored);
      // Decrypting with the wrong key is expected to return other text rather than throw.
      assertNotEquals("p@ss word", wrong.decrypt(stored));
      assertEquals("p@ss word", right.decrypt(stored));
      // The wrong key still round-trips its own data, so the failure above comes from the key
      // mismatch.
      assertEquals("other", wrong.decrypt(wrong.encrypt("other")));
   }

   /** A second store on the vault's file, loaded in full. */
   public static CardDatabase load(Context app) {
      CardDatabase db = new CardDatabase(app);
      db.startLoading(app, true);
      // A 10 s cap; on timeout the store comes back partly loaded and the test's assertions fail.
      long end = System.currentTimeMillis() + 10000;
      while (!(db.cardsLoaded && db.typesLoaded) && System.currentTimeMillis() < end) {
         // Loading runs on another thread, so this loop only yields while it waits.
         Thread.yield();
      }
      return db;
   }

   /**
    * First record whose name equals the title, or null if none does.
    */
   private static Record find(CardDatabase db, String title) {
      for (Record record : db.getCards()) {
         if (title.equals(record.name)) {
            return record;
         }
      }
      return null;
   }
}
