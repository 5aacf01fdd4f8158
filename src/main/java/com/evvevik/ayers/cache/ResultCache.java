/*
 * Holds AyersException objects in a concurrent map keyed by integer, shared through one lazily
 * created instance.
 */
package com.evvevik.ayers.cache;

import com.evvevik.ayers.error.AyersException;

import java.util.concurrent.ConcurrentHashMap;

public final class ResultCache {

	private static ResultCache instance;
	
	private ConcurrentHashMap<Integer, AyersException> results;
	
	public ResultCache() {
		results = new ConcurrentHashMap<Integer, AyersException>();
	}
	
	public static ResultCache getInstance() {
		if (instance == null) {
			instance = new ResultCache();
		}
		return instance;
	}
	
	public final AyersException getResultsForDefault() {
		// The first call stores a new AyersException under the fixed key -2, and later calls
		// return that same object.
		AyersException result = results.get(-2);
		if (result == null) {
			result = new AyersException();
			results.put(-2, result);
		}
		return result;
	}
	
}
