/*
 * One icon choice, either a built-in resource or a custom file; a field left at -1 marks the kind
 * that does not apply.
 */
package com.dv.database;

public class IconEntry {
	
	public int customIndex = -1;
	public int builtinIndex;
	public int iconResource = -1;
	public String filePath;
	public String fileName;
	
}
