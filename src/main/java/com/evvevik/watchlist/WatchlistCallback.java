package com.evvevik.watchlist;

import java.util.ArrayList;

/**
 * Callback interface for events to be raised back to the delegator of a WatchlistFetcher.
 * 
 */
public interface WatchlistCallback {
    /**
     * Raised when an error occurs either while retrieving or updating.
     * 
     * @param code the error id.
     */
    public void onError(int code);

    /**
     * Raised when a list of watchlist records has been loaded.
     * 
     * @param list the list of returned records.
     */
    public void onRecordsLoaded(ArrayList<WatchlistRecord> list);

    /**
     * Raised when a single watchlist record has been loaded.
     * 
     * @param trade the record retrieved from the server.
     */
    public void onRecordLoaded(WatchlistRecord trade);
    
    /**
     * Every implementer must supply all five methods, including this one, since the interface
     * gives no default bodies.
     */
    public void onRecordSaved(WatchlistRecord trade);
    
    /**
     * Raised when a watchlist record has been updated server-side.
     * 
     * @param trade the record stored to the server.
     */
    public void onRecordUpdated(WatchlistRecord trade);
}
