package com.evvevik.watchlist;

/**
 * Static constants which represent the URLs used to query for watchlist entries and update / save them.
 */
public final class WatchlistUrls {
    /** Application code */
    public static String appCode = "YOUR_APP_CODE";
    
	/** Urls used to query the watchlist */
	public static String getWatchlistUrl = "http://service.example:8080/api/tc/Watchlist/GetWatchlist";
	/**
	 * Only the secure URLs are used while WatchlistFetcher's useSecure is true. These fields are
	 * read when a fetcher is constructed, so later reassignment affects only later fetchers.
	 */
	public static String getWatchlistSecureUrl = "https://secure.service.example/api/tc/Watchlist/GetWatchlist";
	
	/** Urls used to update the watchlist */
	public static String updateWatchlistUrl = "http://service.example:8080/api/tc/Watchlist/UpdateWatchlist";
	public static String updateWatchlistSecureUrl = "https://secure.service.example/api/tc/Watchlist/UpdateWatchlist";
}
