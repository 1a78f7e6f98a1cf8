package com.dv.database;

class DatabaseWarmupThread extends Thread{
	final CardDatabase manager;

	DatabaseWarmupThread(CardDatabase manage) {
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
