/*
 * Hands out one ImageEntry per stock id and one per stock name, creating and storing an entry the
 * first time a key is asked for. The id and name maps are independent, so entries made through
 * getById and getByName are always separate objects.
 */
package com.evvevik.marketdata.cache;

import com.evvevik.d.model.ImageEntry;

import java.util.concurrent.ConcurrentHashMap;

public final class StockCache {
	private static StockCache instance = null;
	private ConcurrentHashMap<Integer, ImageEntry> byId;
	private ConcurrentHashMap<String, ImageEntry> byName;

	public StockCache() {
		byId = new ConcurrentHashMap<Integer, ImageEntry>();
		byName = new ConcurrentHashMap<String, ImageEntry>();
	}
	
	public static StockCache getInstance() {
		if (instance == null) {
			instance = new StockCache();
		}
		
		return instance;
	}
	
	public final ImageEntry getById(int id) {
		ImageEntry result = null;
		result = byId.get(id);
		if (result == null) {
			result = new ImageEntry(id);
			byId.put(id, result);
		}
		return result;
	}
	
	public final ImageEntry getByName(String stockName) {
		ImageEntry result = null;
		result = byName.get(stockName);
		if (result == null) {
			result = new ImageEntry(stockName);
			byName.put(stockName, result);
		}
		return result;
	}
}
