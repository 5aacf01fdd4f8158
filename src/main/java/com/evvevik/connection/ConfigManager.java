package com.evvevik.connection;

/**
 * The pool of byte ids that key a page's handlers in MessageDispatcher. The id also rides in the
 * type byte of each request, and the server echoes it in its answers, so two live pages never hold
 * the same id.
 */
public final class ConfigManager {
	private static ConfigManager instance = null;

	private final boolean[] used = new boolean[128];

	private ConfigManager() {
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * The lowest free id from 1 to 127, or -1 when all are taken.
	 */
	public synchronized byte acquireSubscriptionId() {
		for (int i = 1; i < used.length; i++) {
			if (!used[i]) {
				used[i] = true;
				return (byte) i;
			}
		}
		return -1;
	}

	public synchronized void releaseSubscriptionId(byte id) {
		if (id > 0) {
			used[id] = false;
		}
	}
}
