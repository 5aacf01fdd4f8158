/*
 * One DefaultHolder is created when the class loads, and getInstance returns that same object
 * every time.
 */
package com.evvevik.app.ServiceHolder;

import com.evvevik.lib.core.license.loader.LibraryHolder;

/**
 * Singleton implementation of the LibraryHolder.
 *
 */
public final class DefaultHolder extends LibraryHolder {

	private static DefaultHolder instance = new DefaultHolder();
	
	public static DefaultHolder getInstance() {
		return instance;
	}
}
