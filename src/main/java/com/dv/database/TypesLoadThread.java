/*
 * Loads the database's categories on a background thread unless they are already loaded, then
 * notifies the database's listeners.
 */
package com.dv.database;

class TypesLoadThread extends Thread {
	final CardDatabase manager;

	TypesLoadThread(CardDatabase manage) {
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
