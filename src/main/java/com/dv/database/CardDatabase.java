/*
 * Stores cards, card types and a single user-info row in an SQLite database, and keeps decrypted,
 * sorted copies of cards and types in memory. Each change writes the row, updates the matching
 * list, re-sorts it, then sends a message code to every registered Handler: 2 for cards, 1 for
 * types, 3 for user info. Card and type text columns go through `cipher`; the userinfo columns use
 * a separately keyed cryptor. loadCards and loadTypes key a fresh decryptor from
 * userInfo.password, so they depend on loadUserInfo having filled it first. Multi-value columns
 * are joined with the "^#&#^" separator and split back on load.
 */
package com.dv.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.gs.saveit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

@SuppressWarnings("HardCodedStringLiteral")
public class CardDatabase extends SQLiteOpenHelper {

	/**
	 * In-memory copy of the cards table, decrypted and re-sorted after every change; getCards
	 * hands out this live list, copyCards a shallow clone.
	 */
	private ArrayList<Record> cards = new ArrayList<Record>();
	/**
	 * Decrypted types, re-sorted after every change; getTypes exposes the live list and copyTypes
	 * a shallow clone.
	 */
	private ArrayList<CardType> types = new ArrayList<CardType>();
	/**
	 * Built-in icons first, then files found in the custom icons folder; rebuilt by loadIcons and
	 * emptied by flush.
	 */
	public ArrayList<IconEntry> icons = new ArrayList<IconEntry>();
	/**
	 * Receivers of change messages; addHandler skips duplicates, so each handler gets one message
	 * per change.
	 */
	private ArrayList<Handler> handlers = new ArrayList<Handler>();
	/**
	 * The single cached user-info row; id 0 means no row has been written yet, which decides
	 * insert versus update in saveUserInfo and saveBackupInfo.
	 */
	public UserInfo userInfo = new UserInfo();
	/**
	 * Each load flag is false while its load runs and becomes true only at the end; flush resets
	 * all three.
	 */
	public Boolean typesLoaded = false;
	public Boolean cardsLoaded = false;
	public Boolean userInfoLoaded = false;
	/**
	 * Absolute path of the private custom_icons directory; card and type icon paths are built as
	 * this path plus "/" plus the stored file name.
	 */
	public String customIconsPath = "";
	/**
	 * Encrypts and decrypts card and type columns; saveUserInfo re-keys it when the password
	 * changes.
	 */
	AesCryptor cipher = null;
	/**
	 * Keyed once here, independent of the password, so the userinfo row can be read before any
	 * password is known.
	 */
	private AesCryptor userInfoCipher = null;

	public CardDatabase(Context context) {
		// The file is "data_bank" at schema version 1; onCreate runs on the first
		// getWritableDatabase or getReadableDatabase call, not here.
		super(context, "data_bank", null, 1);
		customIconsPath = context.getDir("custom_icons", Context.MODE_PRIVATE).getAbsolutePath();
		cipher = new AesCryptor();
		userInfoCipher = new AesCryptor();
		userInfoCipher.setKey("USERINFO_KEY_PLACEHOLDER_0000000");
	}

	/**
	 * Writes one row per default type, using the fixed ids from DefaultData. The DefaultData
	 * arrays are read in parallel by index, so each must have at least typeNames.length entries.
	 */
	private void insertDefaultTypes(SQLiteDatabase database) {

		ContentValues values;

		for(int i = 0; i < DefaultData.typeNames.length; i++) {
			values = new ContentValues();
			values.put("_id", DefaultData.typeIds[i]);
			values.put("name", cipher.encrypt(DefaultData.typeNames[i]));
			values.put("lastmodified", System.currentTimeMillis());
			values.put("fieldnames", cipher.encrypt(joinStrings(DefaultData.typeFieldNames[i])));
			values.put("iconindex", DefaultData.typeIconIndexes[i]);
			database.insert("types", null, values);
		}

	}

	private static void log(String s) {
		Log.d("DBManager", s);
	}

	/**
	 * Inserts the default cards, encrypting the text columns and storing masking, icon and
	 * favorite values as given.
	 */
	private void insertDefaultCards(SQLiteDatabase database) {

		ContentValues values;

		Random random = new Random(System.currentTimeMillis());

		for (int i = 0; i < DefaultData.cardTitles.length; i++) {
			values = new ContentValues();
			values.put("title", cipher.encrypt(DefaultData.cardTitles[i]));
			values.put("typeid", DefaultData.cardTypeIds[i]);
			values.put("fieldnames", cipher.encrypt(joinStrings(DefaultData.cardFieldNames[i])));
			values.put("fieldvalues", cipher.encrypt(joinStrings(DefaultData.cardFieldValues[i])));
			values.put("note", cipher.encrypt(DefaultData.cardNotes[i]));
			values.put("iconindex", DefaultData.cardIconIndexes[i]);
			values.put("isfavorite", DefaultData.cardFavorites[i]);
			values.put("lastmodified", System.currentTimeMillis());
			values.put("fieldmasking", DefaultData.cardFieldMasking[i]);
			// Ids come from a time-seeded Random instead of AUTOINCREMENT, so default card ids can
			// be any int, negative included.
			values.put("_id", random.nextInt());

			database.insert("cards", null, values);
		}
		
		// Runs inside onCreate, so only handlers that are already registered receive this code 2
		// message.
		notifyCardsChanged();

	}

	/**
	 * Sends code 2 to each registered handler; notifyTypesChanged sends 1 and
	 * notifyUserInfoChanged sends 3.
	 */
	final void notifyCardsChanged() {
		Handler msgHandler;
		for (int i = 0; i < handlers.size(); i++) {
			msgHandler = handlers.get(i);
			msgHandler.sendEmptyMessage(2);
		}
	}

	final void notifyTypesChanged() {
		Handler msgHandler;
		for (int i = 0; i < handlers.size(); i++) {
			msgHandler = handlers.get(i);
			msgHandler.sendEmptyMessage(1);
		}
	}

	private void notifyUserInfoChanged() {
		Handler msgHandler;
		for (int i = 0; i < handlers.size(); i++) {
			msgHandler = handlers.get(i);
			msgHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Removes the row and the first list entry with this id, re-sorts, and notifies with code 2.
	 * Returns SQLite's delete count, which is 0 when no row matched.
	 */
	public int deleteCard(int id) {

		SQLiteDatabase database = getWritableDatabase();

		int numberRowsDeleted = database.delete("cards", "_id = " + id, null);

		int numberCards = cards.size();

		for (int i = 0; i < numberCards; i++) {
			if (cards.get(i).id == id) {
				cards.remove(i);
				break;
			}
		}

		Collections.sort(cards);

		notifyCardsChanged();

		return numberRowsDeleted;
	}

	/**
	 * A null argument leaves its column and cached field unchanged. With no row yet (id 0) the
	 * method inserts and returns the new row id; otherwise it returns the update count. Cached
	 * fields change only when that result is nonzero.
	 */
	public int saveUserInfo(String newUsername, String newPassword, String newHint) {

		ContentValues values = new ContentValues();

		if (newUsername != null) {
			values.put("username", userInfoCipher.encrypt(newUsername));
		}
		if (newPassword != null) {
			values.put("password", userInfoCipher.encrypt(newPassword));
		}
		if (newHint != null) {
			values.put("hint", userInfoCipher.encrypt(newHint));
		}

		values.put("lastmodified", System.currentTimeMillis());

		SQLiteDatabase database = getWritableDatabase();

		int numberRowsUpdated = 0;

		if (userInfo.id != 0) {
			numberRowsUpdated = database.update("userinfo", values, "_id = " + userInfo.id, null);
		} else {
			userInfo.id = (int) database.insert("userinfo", null, values);
			numberRowsUpdated = userInfo.id;
		}

		if (numberRowsUpdated != 0 ) {
			if (newUsername != null) {
				userInfo.username = newUsername;
			}
			if (newPassword != null && !newPassword.equals(userInfo.password)) {
				// a new password re-encrypts every stored card and type
				cipher.setKey(newPassword);
				// setKey has to come first, because saveAll rewrites every in-memory card and type
				// with `cipher`, so the stored rows end up under the new password.
				saveAll();
				userInfo.password = newPassword;
			}
			if (newHint != null) {
				userInfo.hint = newHint;
			}
		}

		Log.d("DBManager", "updating username: " + numberRowsUpdated);

		return numberRowsUpdated;

	}

	/**
	 * Pseudo-type with id 0 that stands for all cards; with a null context it falls back to the
	 * literal English name.
	 */
	public CardType createAllType(Context context) {
		CardType allType = new CardType();
		allType.id = 0;
		if (context == null) {
			allType.name = "All";
		} else {
			allType.name = context.getString(R.string.dummy_type_all);
		}
		return allType;
	}

	/**
	 * Pseudo-type with id -1 that stands for starred cards; with a null context it uses the
	 * literal name.
	 */
	public CardType createStarredType(Context context) {
		CardType starredType = new CardType();
		starredType.id = -1;
		if (context == null) {
			starredType.name = "Starred";
		} else {
			starredType.name = context.getString(R.string.dummy_type_starred);
		}
		return starredType;
	}

	public void addHandler(Handler msgHandler) {
		if (!handlers.contains(msgHandler)) {
			handlers.add(msgHandler);
		}
	}

	// joins the items with the "^#&#^" separator used in the database columns
	public String joinStrings(String[] stringArray) {

		// Example: {"a","b"} gives "a^#&#^b", a single item comes back unchanged, and null or an
		// empty array gives "".
		String totalText = "";

		if (stringArray != null) {

			if (stringArray.length > 0) {
				totalText = stringArray[0];
			}

			for (int i = 1; i < stringArray.length; i++) {
				totalText += "^#&#^" + stringArray[i];
			}

		}

		return totalText;
	}
	
	/**
	 * Same format as joinStrings, using the text of each value: {true,false} gives
	 * "true^#&#^false", and null or empty gives "".
	 */
	public String joinBooleans(boolean[] array) {

		String totalText = "";

		if (array != null) {
			
			if (array.length > 0) {
				totalText += array[0];
			}

			for (int i = 1; i < array.length; i++) {
				totalText += "^#&#^" + array[i];
			}
			
		}
		
		return totalText;
	}

	/**
	 * With id 0 the id is left out, so SQLite assigns one; a nonzero id is kept. The row id
	 * returned by insert is written back into newCard.id before the card joins the list.
	 */
	public void addCard(Record newCard) {

		ContentValues values;

		values = new ContentValues();

		values.put("title", cipher.encrypt(newCard.name));
		values.put("typeid", newCard.categoryId);

		values.put("fieldnames", cipher.encrypt(joinStrings(newCard.fieldNames)));
		values.put("fieldvalues", cipher.encrypt(joinStrings(newCard.fieldValues)));
		values.put("fieldmasking", joinBooleans(newCard.fieldMasked));

		values.put("iconindex", newCard.iconIndex);
		values.put("note", cipher.encrypt(newCard.notes));

		values.put("isfavorite", newCard.favorite);
		values.put("lastmodified", System.currentTimeMillis());

		values.put("hascustomicon", newCard.iconType);
		values.put("customiconfilename", newCard.photoPath);

		if (newCard.id != 0) {
			values.put("_id", newCard.id);
		}

		SQLiteDatabase database = getWritableDatabase();

		newCard.id = (int) database.insert("cards", null, values);

		cards.add(newCard);

		Collections.sort(cards);

		notifyCardsChanged();
	}
	
	/**
	 * Splits the stored masking text and parses each item with Boolean.valueOf, which yields true
	 * only for "true" in any case. A null string returns the array unchanged. When there are more
	 * items than slots, a new array sized to the item count replaces it. Otherwise the array is
	 * filled in place and its extra slots keep their values. Example: "true^#&#^false" into a
	 * 4-slot array gives [true,false,false,false].
	 */
	public boolean[] parseBooleans(boolean[] array, String string) {

		if (string != null) {

			// Each separator character is escaped for the regex, and limit -1 keeps trailing empty
			// items so their positions stay aligned with the field names.
			String[] itemArray = string.split("\\^\\#\\&\\#\\^", -1);
			if (array.length < itemArray.length) {
				array = new boolean[itemArray.length];
			}

			for (int i = 0; i < itemArray.length; i++) {
				array[i] = Boolean.valueOf(itemArray[i]);
			}
		}
		return array;
	}
	

	/**
	 * Updates the row whose _id matches and swaps the list entry that has the same id. A record
	 * with no matching list entry is still written to the database but is not added to the list.
	 * Pass notify false to skip the code 2 message.
	 */
	public void saveCard(Record record, boolean notify) {

		ContentValues values;

		values = new ContentValues();

		values.put("title", cipher.encrypt(record.name));
		values.put("typeid", record.categoryId);
		values.put("fieldnames", cipher.encrypt(joinStrings(record.fieldNames)));
		values.put("fieldvalues", cipher.encrypt(joinStrings(record.fieldValues)));
		values.put("fieldmasking", joinBooleans(record.fieldMasked));

		values.put("iconindex", record.iconIndex);
		values.put("note", cipher.encrypt(record.notes));

		values.put("lastmodified", System.currentTimeMillis());
		values.put("isfavorite", record.favorite);

		values.put("hascustomicon", record.iconType);
		values.put("customiconfilename", record.photoPath);

		if (record.id != 0) {
			values.put("_id", record.id);
		}

		SQLiteDatabase database = getWritableDatabase();

		database.update("cards", values, "_id = ?", new String[] { Integer.toString(record.id) });

		int size = cards.size();
		for (int i = 0; i < size; i++) {
			if (cards.get(i).id == record.id) {
				cards.remove(i);
				cards.add(record);
				break;
			}
		}

		Collections.sort(cards);

		if (notify) {
			notifyCardsChanged();
		}
	}

	/**
	 * Same column mapping as saveCard, but it writes through the given database handle, leaves the
	 * list alone and sends no message; saveAll calls it for every card.
	 */
	public void updateCardRow(SQLiteDatabase database, Record newCard) {

		ContentValues values;

		values = new ContentValues();

		values.put("title", cipher.encrypt(newCard.name));
		values.put("typeid", newCard.categoryId);

		values.put("fieldnames", cipher.encrypt(joinStrings(newCard.fieldNames)));
		values.put("fieldvalues", cipher.encrypt(joinStrings(newCard.fieldValues)));
		values.put("fieldmasking", joinBooleans(newCard.fieldMasked));

		values.put("iconindex", newCard.iconIndex);
		values.put("note", cipher.encrypt(newCard.notes));
		values.put("lastmodified", System.currentTimeMillis());

		values.put("isfavorite", newCard.favorite);
		values.put("hascustomicon", newCard.iconType);
		values.put("customiconfilename", newCard.photoPath);

		if (newCard.id != 0) {
			values.put("_id", newCard.id);
		}

		database.update("cards", values, "_id = ?", new String[] { Integer.toString(newCard.id) });
	}

	/**
	 * Closes the database, which later calls reopen, then clears the loaded data and flags.
	 * userInfo and the handler list are kept.
	 */
	public void flush() {
		Log.d("DBManager", "---------> flush called");
		getWritableDatabase().close();

		cardsLoaded = false;
		typesLoaded = false;
		userInfoLoaded = false;

		cards.clear();
		types.clear();
		icons.clear();
	}

	/**
	 * Stores type.lastModified as given rather than the current time. The SQLite row id is written
	 * back into type.id before the type joins the list.
	 */
	public void addType(CardType type) {
		ContentValues values = new ContentValues();

		if (type.id != 0) {
			values.put("_id", type.id);
		}
		values.put("name", cipher.encrypt(type.name));
		values.put("iconindex", type.iconIndex);
		values.put("fieldnames", cipher.encrypt(joinStrings(type.fieldNames)));
		values.put("lastmodified", type.lastModified);

		values.put("hascustomicon", type.iconType);
		values.put("customiconfilename", type.photoPath);
		values.put("fieldmasking", joinBooleans(type.fieldMasked));

		SQLiteDatabase database = getWritableDatabase();

		int rowId = (int) database.insert("types", null, values);
		log("new row id of the type: " + rowId);
		type.id = rowId;

		types.add(type);

		Collections.sort(types);

		notifyTypesChanged();
	}
	
	/**
	 * Removes only the type row and its list entry; cards whose typeid points at it are not
	 * touched here. Returns the delete count.
	 */
	public int deleteType(int id) {
		SQLiteDatabase database = getWritableDatabase();
	
		int nUpdated = database.delete("types", "_id = " + id, null);

		int size = types.size();
		
		for(int i = 0; i < size; i++) {
			if (types.get(i).id == id) {
				types.remove(i);
				break;
			}
		}
		
		Collections.sort(types);
		
		notifyTypesChanged();
		
		return nUpdated;
	}

	/**
	 * Rewrites the row with the matching _id, replaces the list entry with this object, re-sorts,
	 * and notifies with code 1.
	 */
	public void updateType(CardType type) {
		ContentValues values = new ContentValues();

		if (type.id != 0) {
			values.put("_id", type.id);
		}
		values.put("name", cipher.encrypt(type.name));
		values.put("iconindex", type.iconIndex);
		values.put("fieldnames", cipher.encrypt(joinStrings(type.fieldNames)));
		values.put("lastmodified", type.lastModified);

		values.put("hascustomicon", type.iconType);
		values.put("customiconfilename", type.photoPath);
		values.put("fieldmasking", joinBooleans(type.fieldMasked));



		SQLiteDatabase database = getWritableDatabase();

		int nUpdated = database.update("types", values, "_id = ?", new String[] { Integer.toString(type.id) });

		log("No of rows updated: " + nUpdated);

		int size = types.size();
		for(int i = 0; i < size; i++) {
			if (types.get(i).id == type.id) {
				types.remove(i);
				types.add(type);
				break;
			}
		}

		Collections.sort(types);

		notifyTypesChanged();
	}


	public boolean removeHandler(Handler toRemove) {
		return handlers.remove(toRemove);
	}

	/**
	 * Linear scan of the in-memory list; returns the first card with the id, or null.
	 */
	public Record findCard(int id) {
		int size = cards.size();
		for(int i = 0; i < size; i++) {
			if (cards.get(i).id == id) {
				return cards.get(i);
			}
		}
		return null;
	}

	public ArrayList<Record> getCards() {
		return cards;
	}

	public CardType findType(int typeId) {
		int size = types.size();
		for(int i = 0; i < size; i++) {
			if (types.get(i).id == typeId) {
				return types.get(i);
			}
		}
		return null;
	}

	/**
	 * Shallow clone: a new list that holds the same Record objects.
	 */
	public ArrayList<Record> copyCards() {
		return (ArrayList<Record>)cards.clone();
	}

	public ArrayList<CardType> getTypes() {
		return types;
	}

	public ArrayList<CardType> copyTypes() {
		return (ArrayList<CardType>)types.clone();
	}

	/**
	 * Rewrites every card row, then every type row, using the current `cipher` key. The per-row
	 * methods have no transaction around them. Only the types message (code 1) is sent at the end.
	 */
	public void saveAll() {
		SQLiteDatabase database = getWritableDatabase();

		int size = 0;

		long startTime = System.currentTimeMillis();

		size = cards.size();

		for(int i = 0; i < size; i++) {
			updateCardRow(database, cards.get(i));
		}

		long endTime = System.currentTimeMillis();

		Log.d("DBManager", " updated " + cards.size() + " in " + (endTime - startTime) + " milli seconds");

		size = types.size();

		for(int i = 0; i < size; i++) {
			updateTypeRow(database, types.get(i));
		}

		notifyTypesChanged();
	}
	
	/**
	 * Clears the list up front and leaves cardsLoaded false until every row has been read, so
	 * readers can tell the list is still incomplete.
	 */
	public void loadCards() {

		cardsLoaded = false;

		cards.clear();

		long startTime = System.currentTimeMillis();

		AesCryptor tempCipher = new AesCryptor();
		// Uses a separate cryptor keyed from the cached password rather than `cipher`.
		tempCipher.setKey(userInfo.password);

		SQLiteDatabase database = getWritableDatabase();

		Cursor cardCursor = database.query("cards", null, null, null, null, null, null);

		String data = "";

		int titleIndex = cardCursor.getColumnIndexOrThrow("title");
		int idIndex = cardCursor.getColumnIndexOrThrow("_id");
		int typeIndex = cardCursor.getColumnIndexOrThrow("typeid");
		int iconIndex = cardCursor.getColumnIndexOrThrow("iconindex");
		int fieldnamesIndex = cardCursor.getColumnIndexOrThrow("fieldnames");
		int fieldvaluesIndex = cardCursor.getColumnIndexOrThrow("fieldvalues");
		int modifiedIndex = cardCursor.getColumnIndexOrThrow("lastmodified");
		int noteIndex = cardCursor.getColumnIndexOrThrow("note");
		int maskingIndex = cardCursor.getColumnIndexOrThrow("fieldmasking");
		int starredIndex = cardCursor.getColumnIndexOrThrow("isfavorite");
		int hasCustomIconIndex = cardCursor.getColumnIndexOrThrow("hascustomicon");
		int customIconFileNameIndex = cardCursor.getColumnIndexOrThrow("customiconfilename");

		if (cardCursor.moveToFirst()) {
			do {
				Record record = new Record();

				record.id = cardCursor.getInt(idIndex);
				record.name = tempCipher.decrypt(cardCursor.getString(titleIndex));
				record.categoryId = cardCursor.getInt(typeIndex);
				record.iconIndex = cardCursor.getInt(iconIndex);
				record.timestamp = cardCursor.getLong(modifiedIndex);
				record.notes = tempCipher.decrypt(cardCursor.getString(noteIndex));
				record.favorite = cardCursor.getInt(starredIndex);

				record.iconType = cardCursor.getInt(hasCustomIconIndex);
				record.photoPath = cardCursor.getString(customIconFileNameIndex);
				record.iconPath = customIconsPath + "/" + record.photoPath;

				record.fieldNames = tempCipher.decrypt(cardCursor.getString(fieldnamesIndex)).split("\\^\\#\\&\\#\\^", -1);
				record.fieldValues = tempCipher.decrypt(cardCursor.getString(fieldvaluesIndex)).split("\\^\\#\\&\\#\\^", -1);

				data = cardCursor.getString(maskingIndex);
				
				// Starts with twice as many slots as fields; parseBooleans enlarges the array if
				// the stored list is longer. Example: 3 fields give 6 slots.
				record.fieldMasked = new boolean[record.fieldNames.length * 2];
				record.fieldMasked = parseBooleans(record.fieldMasked, data);

				// fall back to the built-in icon when the custom icon file is gone
				if (record.iconType == 1) {
					File iconFile = new File(record.iconPath);
					if (!iconFile.exists()) {
						record.iconType = 0;
					}
				}

				cards.add(record);

			} while (cardCursor.moveToNext());
		}

		cardCursor.close();

		long endTime = System.currentTimeMillis();

		Log.d("DBManager", "loaded " + cards.size() + " cards in " + (endTime - startTime) + " milli seconds");

		Collections.sort(cards);

		cardsLoaded = true;
	}

	/**
	 * Starts the types load and the cards load on two threads that run at the same time; each
	 * fills its own list and sets its own flag.
	 */
	public void loadAll() {
		Thread thread = new TypesLoadThread(this);
		thread.start();
		thread = new CardsLoadThread(this);
		thread.start();
	}

	/**
	 * Built-in entries keep customIndex -1 and custom entries keep iconResource -1, which is how
	 * the two kinds are told apart. Custom entries follow in the order that File.list returns.
	 */
	public void loadIcons() {

		Log.d("DBManager", "custom icons path: " + customIconsPath);

		icons.clear();

		for(int i = 0; i < FileUtils.iconResources.length; i++) {
			IconEntry entry = new IconEntry();
			entry.builtinIndex = i;
			entry.iconResource = FileUtils.iconResources[i];
			icons.add(entry);
		}

		// With no custom path, only the built-in icons are listed.
		if (customIconsPath == null) {
			return;
		}

		if (customIconsPath.equals("")) {
			return;
		}

		File customIconFolder = new File(customIconsPath);

		if (customIconFolder.exists() && customIconFolder.isDirectory()) {
			String[] iconNames = customIconFolder.list();
			if (iconNames == null) {
				return;
			}
			for(int i = 0; i < iconNames.length; i++) {
				IconEntry entry = new IconEntry();
				entry.customIndex = i;
				entry.fileName = iconNames[i];
				entry.filePath = new File(customIconsPath, iconNames[i]).getAbsolutePath();
				icons.add(entry);
			}
		}

	}

	/**
	 * Mirrors loadCards for the types table, reading through getReadableDatabase and decrypting
	 * with a cryptor keyed from userInfo.password.
	 */
	public void loadTypes() {

		typesLoaded = false;

		AesCryptor tempCipher = new AesCryptor();
		tempCipher.setKey(userInfo.password);

		SQLiteDatabase database = getReadableDatabase();
		String tableName = "types";

		types.clear();

		Cursor cursor = database.query(tableName, null, null, null, null, null, null);

		String data = "";

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int nameIndex = cursor.getColumnIndexOrThrow("name");
		int fieldIndex = cursor.getColumnIndexOrThrow("lastmodified");
		int fieldnamesIndex = cursor.getColumnIndexOrThrow("fieldnames");
		int iconIndex = cursor.getColumnIndexOrThrow("iconindex");

		int hasCustomIconIndex = cursor.getColumnIndexOrThrow("hascustomicon");
		int customIconFileNameIndex = cursor.getColumnIndexOrThrow("customiconfilename");
		int maskingIndex = cursor.getColumnIndex("fieldmasking");

		if (cursor.moveToFirst()) {
			do {
				CardType cType = new CardType();

				cType.id = cursor.getInt(idIndex);
				cType.name = tempCipher.decrypt(cursor.getString(nameIndex));
				cType.lastModified = cursor.getLong(fieldIndex);
				cType.iconIndex = cursor.getInt(iconIndex);
				cType.iconType = cursor.getInt(hasCustomIconIndex);
				cType.photoPath = cursor.getString(customIconFileNameIndex);
				cType.iconPath = customIconsPath + "/" + cType.photoPath;
				cType.fieldNames = tempCipher.decrypt(cursor.getString(fieldnamesIndex)).split("\\^\\#\\&\\#\\^", -1);

				data = cursor.getString(maskingIndex);
				cType.fieldMasked = new boolean[cType.fieldNames.length * 2];
				cType.fieldMasked = parseBooleans(cType.fieldMasked, data);

				types.add(cType);

			} while (cursor.moveToNext());
		}

		cursor.close();

		Collections.sort(types);

		typesLoaded = true;
	}

	/**
	 * Reads only the first userinfo row and decrypts it with userInfoCipher. When the table is
	 * empty the cached userInfo keeps its current values. iconsPath is set and message 3 is sent
	 * either way.
	 */
	public void loadUserInfo() {

		userInfoLoaded = false;

		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = database.query("userinfo", null, null, null, null, null, null);

		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int usernameIndex = cursor.getColumnIndexOrThrow("username");
		int passwordIndex = cursor.getColumnIndexOrThrow("password");
		int hintIndex = cursor.getColumnIndexOrThrow("hint");

		if (cursor.moveToFirst()) {
			userInfo.id = cursor.getInt(idIndex);
			userInfo.username = userInfoCipher.decrypt(cursor.getString(usernameIndex));
			userInfo.password = userInfoCipher.decrypt(cursor.getString(passwordIndex));
			userInfo.hint = userInfoCipher.decrypt(cursor.getString(hintIndex));
			Log.d("DBManager", " ------> User info present");
		} else {
			Log.d("DBManager", " ------> no user info");
		}

		userInfo.iconsPath = customIconsPath;

		cursor.close();

		userInfoLoaded = true;

		notifyUserInfoChanged();
	}

	/**
	 * Creates the three tables, then fills in the default types and cards.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// The key has to be set before the default inserts below, because they encrypt through
		// `cipher`.
		cipher.setKey("");

		database.execSQL("create table cards("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT,"
				+ "typeid INTEGER,"
				+ "iconindex INTEGER,"
				+ "fieldnames TEXT,"
				+ "fieldvalues TEXT," 
				+ "note TEXT,"
				+ "fieldmasking TEXT," 
				+ "isfavorite INTEGER,"
				+ "lastmodified LONG,"
				+ "hascustomicon INTEGER,"
				+ "customiconfilename TEXT" + ")"		
				);
		database.execSQL("create table types("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "fieldnames TEXT,"
				+ "fieldmasking TEXT,"
				+ "iconindex INTEGER,"
				+ "lastmodified LONG,"
				+ "hascustomicon INTEGER,"
				+ "customiconfilename TEXT" + ")");  
		database.execSQL("create table userinfo("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username TEXT,"
				+ "password TEXT,"
				+ "hint TEXT,"
				+ "lastbackup LONG,"
				+ "client TEXT,"
				+ "client_version TEXT,"
				+ "model TEXT,"
				+ "external_icons_path TEXT,"
				+ "backupimagefolder TEXT,"
				+ "lastmodified LONG" + ")");

		insertDefaultTypes(database);
		insertDefaultCards(database);
	}

	/**
	 * Same column mapping as updateType on the given handle, but with no message. Unlike
	 * updateCardRow it also replaces the list entry and re-sorts.
	 */
	public void updateTypeRow(SQLiteDatabase database, CardType type) {

		ContentValues values = new ContentValues();

		if (type.id != 0) {
			values.put("_id", type.id);
		}
		values.put("name", cipher.encrypt(type.name));
		values.put("iconindex", type.iconIndex);
		values.put("fieldnames", cipher.encrypt(joinStrings(type.fieldNames)));
		values.put("lastmodified", type.lastModified);

		values.put("hascustomicon", type.iconType);
		values.put("customiconfilename", type.photoPath);
		values.put("fieldmasking", joinBooleans(type.fieldMasked));


		database.update("types", values, "_id = ?", new String[] { Integer.toString(type.id) });

		int size = types.size();
		for(int i = 0; i < size; i++) {
			if (types.get(i).id == type.id) {
				types.remove(i);
				types.add(type);
				break;
			}
		}

		Collections.sort(types);
	}
	
	/**
	 * Only logs; with the version fixed at 1 there is no migration.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d("DBManager", "**********upgrading database from version: " + oldVersion + " to: " + newVersion);
	}

	/**
	 * The opening and loading work runs on a DatabaseOpenThread, which receives the restored flag;
	 * the method returns at once.
	 */
	public void startLoading(Context context, boolean restored) {
		Log.d("DBManager", "---------------------Started loading");
		Thread thread = new DatabaseOpenThread(this, restored);
		thread.start();
	}

	/**
	 * Records client, version code, device product and backup time in the userinfo row.
	 * client_version is the version code as text, or "android" when the package lookup fails. The
	 * cached userInfo fields other than id are left unchanged, and no message is sent.
	 */
	public void saveBackupInfo(Context context, String imagesFolder) {

		String versionCode = "";
		try {
			int versionCodeNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			versionCode += versionCodeNumber;
		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
			versionCode = "android";
		}

		ContentValues values = new ContentValues();

		values.put("client", "android");
		values.put("client_version", versionCode + "");
		values.put("model", Build.PRODUCT);
		if (imagesFolder != null) {
			values.put("backupimagefolder", imagesFolder);
		}
		values.put("lastbackup", System.currentTimeMillis());

		SQLiteDatabase database = getWritableDatabase();

		if (userInfo.id != 0) {
			database.update("userinfo", values, "_id = " + userInfo.id, null);
		} else {
			userInfo.id = (int) database.insert("userinfo", null, values);
		}
	}
}
