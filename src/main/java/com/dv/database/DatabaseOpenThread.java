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
				
				if (manager.userInfo.key == null) {
					manager.userInfo.key = "";
				}
				manager.cipher.setKey(manager.userInfo.key);
				
				manager.loadIcons();
				if (syncOnStart) {
					manager.loadAll();
				}
			}
		}
		
		super.run();
	}
}
