package com.dv.database;

/**
 * A category of records: its name, the names and masking of its fields, and its icon.
 *
 */
public class CardType implements Comparable<CardType> {
	/**
	 * The id of the category; 0 and -1 stand for the "All" and "Starred" drawer entries.
	 */
	public int id;
	/**
	 * The name of the category.
	 */
	public String name = "";
	/**
	 * The names of the fields a record of this category starts with.
	 */
	public String[] fieldNames;
	/**
	 * The field masking settings for each field.
	 */
	public boolean[] fieldMasked;
	/**
	 * If the icon is from the list of icons provided with the application, this
	 * stores its index.
	 */
	public int iconIndex;
	/**
	 * The icon family to use in this category; 1 means a custom image file.
	 */
	public int iconType = 0;
	/**
	 * If the icon used is a custom icon, then this stores its location.
	 */
	public String iconPath = null;
	/**
	 * The file name of the custom icon.
	 */
	public String photoPath = null;
	/**
	 * When the category was last changed, in milliseconds.
	 */
	public long lastModified;

	/**
	 * Orders by name ignoring case, with null names last; two null names compare equal.
	 */
	@Override
	public int compareTo(CardType another) {
		if (name != null && another.name != null)
			return name.compareToIgnoreCase(another.name);

		if (name == null && another.name == null)
			return 0;

		return another.name == null ? -1 : 1;
	}
}
