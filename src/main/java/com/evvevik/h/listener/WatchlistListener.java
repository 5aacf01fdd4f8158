package com.evvevik.h.listener;

/**
 * Notify Observer that List of Watchlist is Loaded
 * @see com.evvevik.h.manager.WatchlistManager#addListener(Byte, WatchlistListener)
 *
 */
public interface WatchlistListener {
	/**
	 * Called after a newly loaded list is stored; read it through
	 * WatchlistManager.getWatchlists().
	 */
	public void notifyChanged();
}
