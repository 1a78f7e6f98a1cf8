package com.dv.database;

class DatabaseSetupThread extends Thread {
	final CardDatabase manager;

	DatabaseSetupThread(CardDatabase manage) {
		manager = manage;
	}
	@Override public void run() {
		synchronized(manager.typesLoaded) {
			if (!manager.typesLoaded) {
				manager.loadTypes();

				manager.notifyTypesChanged();
			}
		}
		
		super.run();
	}
}
