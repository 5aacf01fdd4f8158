/*
 * A process-wide singleton map from string keys to any object. Every access locks the instance,
 * and the values last only as long as the process.
 */
package com.evvevik.util.common;

import java.util.HashMap;

/**
 * In-memory key/object store shared by the pages of one process.
 */
public final class SessionStore {

	private static SessionStore instance = null;

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	private SessionStore() {
	}

	public static synchronized SessionStore getInstance() {
		if (instance == null) {
			instance = new SessionStore();
		}
		return instance;
	}

	public synchronized Object get(String key) {
		// A missing key and a key stored with null both give null.
		return values.get(key);
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public synchronized Object remove(String key) {
		return values.remove(key);
	}

	/**
	 * Sets the key to the byte 1.
	 */
	public synchronized void markFlag(String key) {
		// A marked key holds a Byte, so get returns Byte 1, not Boolean true.
		values.put(key, Byte.valueOf((byte) 1));
	}
}
