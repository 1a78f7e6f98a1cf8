package com.dv.database;

/**
 * Stores all the data in a single record, plus additional record metadata.
 *
 */
public class Record implements Comparable<Record> {
    /**
     * The name of the record.
     */
    public String name = "";
    /**
     * If the data in the record is marked as favorite.
     */
    public int favorite;
    /**
     * The id of the category used by the data in this record.
     */
    public int categoryId;
    /**
     * The names of the fields.
     */
    public String[] fieldNames;
    /**
     * The values of the fields.
     */
    public String[] fieldValues;
    /**
     * The field masking settings for each field.
     */
    public boolean[] fieldMasked;
    /**
     * Extra notes of the record.
     */
    public String notes;
    /**
     * The icon family to use in this record; 1 means a custom image file.
     */
    public int iconType = 0;
    /**
     * If the icon is from the list of icons provided with the application, this
     * stores its index.
     */
    public int iconIndex;
    /**
     * If the icon used is a custom icon, then this stores its location.
     */
    public String iconPath = null;
    /**
     * The location of the photo of the record.
     */
    public String photoPath = null;
    public long timestamp;
    public int id;

    /**
     * Orders by name ignoring case, with null names last; two null names compare equal.
     */
    @Override
    public int compareTo(Record another) {
        // Names that differ only in case compare as 0, so this ordering can disagree with equals.
        if (name != null && another.name != null)
            return name.compareToIgnoreCase(another.name);

        if (name == null && another.name == null)
            return 0;

        return another.name == null ? -1 : 1;
    }
}
