/*
 * Loads a CardDatabase's user info, keys its cipher with the stored password, loads icons and, if
 * asked, all data. All of this runs only while userInfoLoaded is false.
 */
package com.dv.database;

class DatabaseOpenThread extends Thread {
	final CardDatabase manager;
	final boolean syncOnStart;
  
	DatabaseOpenThread(CardDatabase manage, boolean syncOnStart) {
		manager = manage;
		this.syncOnStart = syncOnStart;
	}
	@Override public void run() {
		synchronized (manager.userInfoLoaded) {
			if (!manager.userInfoLoaded) {
				manager.loadUserInfo();
				
				if (manager.userInfo.password == null) {
					// Replaced with "" so that setKey has a non-null string to call getBytes on.
					manager.userInfo.password = "";
				}
				manager.cipher.setKey(manager.userInfo.password);
				
				manager.loadIcons();
				if (syncOnStart) {
					manager.loadAll();
				}
			}
		}
		
		super.run();
	}
}
