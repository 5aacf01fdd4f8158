/*
 * The class lock and a flag guard this, so repeated or concurrent calls create the singletons only
 * once.
 */
package com.evvevik.ayers.session;

import com.evvevik.util.store.PreferenceStore2;

/**
 * Creates the trading client's singletons once: the listener registry, the id allocator and the
 * server connection (which registers itself for the session key and the login reply).
 */
public final class AyersInitializer {

	private static boolean initialized = false;

	private AyersInitializer() {
	}

	public static synchronized void initialize() {
		if (!initialized) {
			// The flag is set before the calls run, so if one of them throws, a later call does
			// not try again.
			initialized = true;
			ListenerRegistry.getInstance();
			PreferenceStore2.getInstance();
			ServerConnection.getInstance();
		}
	}
}
