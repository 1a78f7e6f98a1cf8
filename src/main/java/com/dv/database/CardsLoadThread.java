/*
 * Loads the database's records on a background thread unless they are already loaded, then
 * notifies the database's listeners.
 */
package com.dv.database;

class CardsLoadThread extends Thread{
	final CardDatabase manager;

	CardsLoadThread(CardDatabase manage) {
		manager = manage;
	}
	@Override public void run() {
		synchronized(manager.cardsLoaded) {
			if (!manager.cardsLoaded) {
				manager.loadCards();

				manager.notifyCardsChanged();
			}
		}

		super.run();
	}
}
