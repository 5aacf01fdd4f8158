/*
 * Memoizes StatusException objects per category and status pair, so repeated lookups return the
 * same instance. The static map exists only after a constructor has run, so getInstance must be
 * called before getOrCreate.
 */
package com.evvevik.cache;

import com.evvevik.error.StatusException;

import java.util.concurrent.ConcurrentHashMap;

public final class ExceptionCache {
	private static ExceptionCache instance = null;
	private static ConcurrentHashMap<String, StatusException> cache = null;
	
	public static ExceptionCache getInstance(){
		if(instance == null){
			instance = new ExceptionCache();
		}
		return instance;
	}
	
	public ExceptionCache(){
		cache = new ConcurrentHashMap<String, StatusException>();
	}
	
	public final static StatusException getOrCreate(byte category, byte status){
		// The key joins both bytes with a dot: category 3 and status -2 give "3.-2".
		String key = new StringBuilder(String.valueOf(category)).append(".").append(String.valueOf(status)).toString();
		StatusException obj = cache.get(key);
		if(obj == null){
			obj = new StatusException(category);
			obj.setStatus(status);
			cache.put(key, obj);
		}
		return obj;
	}
}
