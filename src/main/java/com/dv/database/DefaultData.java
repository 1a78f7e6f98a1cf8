package com.dv.database;

/**
 * The sample categories and records a new database starts with. The arrays are parallel: entry i
 * of each type array describes one category, entry i of each card array one record. Field lists
 * are joined by CardDatabase; the masking column is stored as it is, already joined with the
 * "^#&#^" separator, one entry per field.
 */
public final class DefaultData {

	private DefaultData() {
	}

	public static final int[] typeIds = { 1, 2, 3, 4, 5 };

	public static final String[] typeNames = {
		"Bank account",
		"Credit card",
		"Email",
		"Website login",
		"Wi-Fi network"
	};

	public static final String[][] typeFieldNames = {
		{ "Account holder", "Bank name", "Account number", "Routing number", "PIN" },
		{ "Card holder", "Card number", "Expiry date", "CVV", "PIN" },
		{ "Email address", "Password", "Mail server" },
		{ "Website", "Username", "Password" },
		{ "Network name", "Password", "Security" }
	};

	public static final int[] typeIconIndexes = { 0, 1, 2, 3, 4 };

	public static final String[] cardTitles = {
		"Sample bank account",
		"Sample credit card",
		"Sample email",
		"Sample website",
		"Home Wi-Fi"
	};

	public static final int[] cardTypeIds = { 1, 2, 3, 4, 5 };

	public static final String[][] cardFieldNames = {
		{ "Account holder", "Bank name", "Account number", "Routing number", "PIN" },
		{ "Card holder", "Card number", "Expiry date", "CVV", "PIN" },
		{ "Email address", "Password", "Mail server" },
		{ "Website", "Username", "Password" },
		{ "Network name", "Password", "Security" }
	};

	public static final String[][] cardFieldValues = {
		{ "John Sample", "Example Bank", "0000 1234 5678", "000000000", "1234" },
		{ "John Sample", "4111 1111 1111 1111", "12/30", "123", "0000" },
		{ "john.sample@example.com", "sample-password", "mail.example.com" },
		{ "https://www.example.com", "johnsample", "sample123" },
		{ "ExampleNet", "sample-passphrase", "WPA2" }
	};

	public static final String[] cardNotes = {
		"A sample record. Edit it or delete it.",
		"A sample record. Edit it or delete it.",
		"A sample record. Edit it or delete it.",
		"A sample record, marked as a favorite.",
		"A sample record. Edit it or delete it."
	};

	public static final int[] cardIconIndexes = { 0, 1, 2, 3, 4 };

	public static final int[] cardFavorites = { 0, 0, 0, 1, 0 };

	public static final String[] cardFieldMasking = {
		"false^#&#^false^#&#^true^#&#^false^#&#^true",
		"false^#&#^true^#&#^false^#&#^true^#&#^true",
		"false^#&#^true^#&#^false",
		"false^#&#^false^#&#^true",
		"false^#&#^true^#&#^false"
	};
}
