/*
 * A singleton with three parts: nextId moves a cursor round 1 to 127 and claims the first id not
 * in usedIds; releaseId returns an id to the pool; and two plain fields hold the choices made in
 * the dialogs. Every method locks the instance.
 */
package com.evvevik.util.store;

import java.util.HashSet;

/**
 * Hands out unique byte ids for listener slots, and keeps the connection id and the portfolio
 * type last chosen in the add-to-portfolio dialogs.
 */
public final class PreferenceStore2 {

	private static PreferenceStore2 instance = null;

	private final HashSet<Byte> usedIds = new HashSet<Byte>();
	private byte lastId = 0;
	private byte connectionId = 0;
	private byte portfolioType = 0;

	private PreferenceStore2() {
	}

	public static synchronized PreferenceStore2 getInstance() {
		if (instance == null) {
			instance = new PreferenceStore2();
		}
		return instance;
	}

	/**
	 * A positive id that no one holds; -1 when all 127 are taken.
	 */
	public synchronized byte nextId() {
		for (int i = 0; i < Byte.MAX_VALUE; i++) {
			// lastId % 127 + 1 cycles through 1 to 127, with 1 after 127, so ids go out in turn;
			// e.g. with 1 and 2 taken and lastId at 0, the loop tries 1 and 2, then returns 3.
			lastId = (byte) (lastId % Byte.MAX_VALUE + 1);
			if (usedIds.add(Byte.valueOf(lastId))) {
				return lastId;
			}
		}
		// After 127 tries, every id from 1 to 127 was in use.
		return -1;
	}

	public synchronized void releaseId(byte id) {
		// Releasing an id that was never handed out, or releasing it twice, changes nothing.
		usedIds.remove(Byte.valueOf(id));
	}

	public synchronized byte getConnectionId() {
		return connectionId;
	}

	public synchronized void setConnectionId(byte connectionId) {
		this.connectionId = connectionId;
	}

	public synchronized byte getPortfolioType() {
		return portfolioType;
	}

	public synchronized void setPortfolioType(byte portfolioType) {
		this.portfolioType = portfolioType;
	}
}
