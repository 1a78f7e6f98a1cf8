package com.dv.database;

/**
 * The owner's login details. The password is also the key the records are encrypted with.
 *
 */
public class UserInfo {

	public int id;
	public String username = "";
	/**
	 * Empty, never null, while no password is set.
	 */
	public String password = "";
	public String hint = "";
	/**
	 * The folder that holds the custom icons.
	 */
	public String iconsPath;

}
