package com.evvevik.h.manager;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for Watchlists
 * 
 *
 */
public final class WatchlistManager implements WatchlistCallback{
	
	/**
	 * Static, so it is shared by every instance. It guards only the list assignment.
	 */
	private static final Object lock = new Object();

	private static WatchlistManager instance = null;
	
	/**
	 * Get single instance
	 */
	public static WatchlistManager getInstance(){
		// Created on the first call and then returned on every later call.
		if(instance == null){
			instance = new WatchlistManager();
		}
		return instance;
	}
	
	/**
	 * Keyed by id, so adding a listener under an id already in use replaces the earlier listener.
	 */
	private ConcurrentHashMap<Byte, WatchlistListener> listeners = null;
	
	/**
	 * Null until the first onRecordsLoaded call.
	 */
	private ArrayList<WatchlistRecord> watchlists = null;
	
	public WatchlistManager(){
		listeners = new ConcurrentHashMap<Byte, WatchlistListener>();
	}
	
	/**
	 * set List of {@link WatchlistRecord}
	 * @param watchlists
	 */
	private synchronized void setWatchlists(ArrayList<WatchlistRecord> watchlists){
		synchronized (lock){
			this.watchlists = watchlists;
		}
	}
	
	/**
	 * Get List of {@link WatchlistRecord}
	 * @return watchlists
	 */
	public final ArrayList<WatchlistRecord> getWatchlists(){
		// Returns the stored list itself, not a copy, so it is null before the first load.
		return this.watchlists;
	}
	
	/**
	 * Adds an Observer, which will listen for changes
	 * @param id {@link Byte}
	 * @param listener {@link WatchlistListener}
	 */
	public final synchronized void addListener(Byte id, WatchlistListener listener){
		this.listeners.put(id, listener);
	}

	/**
	 * Removes an Observer, which will stop listening for changes
	 * @param id {@link Byte}
	 */
	public final synchronized void removeListener(Byte id){
		this.listeners.remove(id);
	}

	/**
	 * Triggers a Call for List of Watchlist
	 */
	public final void loadWatchlists(){
		WatchlistRequests.getInstance();
		// Runs on a new thread and returns at once. Results arrive later through onRecordsLoaded
		// on this manager.
		WatchlistRequests.requestWatchlists(this);
	}

	/**
	 * Notify all Listeners
	 */
	private synchronized void notifyListeners(){
		// Listeners are called in map iteration order, not in the order they were added.
		for(Byte id : this.listeners.keySet()){
			this.listeners.get(id).notifyChanged();
		}
	}
	
	////////// From Watchlist Callback //////////////

	/**
	 * List of Watchlist Callback
	 */
	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> watchlists) {
		// Stored before notifying, so listeners that call getWatchlists see the new list.
		this.setWatchlists(watchlists);
		this.notifyListeners();
	}

	/**
	 * The remaining callbacks have empty bodies; this manager only tracks the full list.
	 */
	@Override
	public final void onRecordSaved(WatchlistRecord watchlist) {
	}

	@Override
	public final void onRecordUpdated(WatchlistRecord watchlist) {
	}

	@Override
	public final void onRecordLoaded(WatchlistRecord watchlist) {
	}

	@Override
	public final void onError(int ERROR_CODE) {
	}
}
