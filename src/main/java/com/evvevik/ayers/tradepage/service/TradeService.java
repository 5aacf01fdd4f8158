/*
 * Lazy singleton with a one-way started flag: start only sets it to true and nothing here clears
 * it, so a second start changes nothing. Every access holds the instance lock.
 */
package com.evvevik.ayers.tradepage.service;

/**
 * Started once per process by the account page, the first time it is shown after login.
 */
public final class TradeService {

	private static TradeService instance = null;

	private boolean started = false;

	private TradeService() {
	}

	public static synchronized TradeService getInstance() {
		if (instance == null) {
			instance = new TradeService();
		}
		return instance;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized void start() {
		started = true;
	}
}
