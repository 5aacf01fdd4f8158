package com.evvevik.h.manager;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.parser.ResultParser;
import com.evvevik.h.parser.WatchlistItemDetailParser;
import com.evvevik.h.parser.WatchlistItemParser;
import com.evvevik.h.parser.WatchlistItemQuietParser;
import com.evvevik.h.parser.WatchlistListParser;
import com.evvevik.h.request.WatchlistDeleteRequest;
import com.evvevik.h.request.WatchlistEditRequest;
import com.evvevik.h.request.WatchlistFetchRequest;
import com.evvevik.h.request.WatchlistUpdateRequest;
import com.evvevik.h.request.WatchlistsFetchRequest;
import com.evvevik.fetch.task.ConfigLoadTask;
import com.evvevik.fetch.task.DetailLoadTask;
import com.evvevik.fetch.task.QuoteLoadTask;
import com.evvevik.fetch.task.ListLoadTask;
import com.evvevik.fetch.task.IndexUpdateTask;

/**
 * For Use in Watchlist
 * 
 *
 */
public final class WatchlistRequests {

	private static WatchlistRequests instance = null;
	
	/**
	 * Get Single Instance
	 * @return instance
	 */
	public static WatchlistRequests getInstance(){
		if(instance == null){
			instance = new WatchlistRequests();
		}
		return instance;
	}
	
	/**
	 * Task to Fetch List Of Watchlist from Server
	 * @param callback
	 */
	public static void requestWatchlists(WatchlistCallback callback){
		// Each method here pairs a request with the parser matching its response. It starts the
		// task on a new thread and returns before the server answers; the callback is called later
		// by the task.
		WatchlistsFetchRequest config = new WatchlistsFetchRequest();
		// Reads only the code, name and position of each watchlist, not its items.
		WatchlistListParser parser = new WatchlistListParser();
		new Thread(new ListLoadTask(config, parser, callback)).start();
	}
	
	/**
	 * Task to Fetch a Watchlist from Server
	 * @param callback
	 * @param watchlistId
	 */
	public static void requestWatchlist(WatchlistCallback callback, int watchlistId){
		WatchlistFetchRequest config = new WatchlistFetchRequest(watchlistId);
		// Reads the code, name and item values of the one watchlist requested.
		WatchlistItemQuietParser parser = new WatchlistItemQuietParser();
		new Thread(new DetailLoadTask(config, parser, callback)).start();
	}
	
	/**
	 * Task to Add Watchlist to Server
	 * @param callback
	 * @param watchlist
	 */
	public static void addWatchlist(WatchlistCallback callback, WatchlistRecord watchlist){
		WatchlistUpdateRequest update = new WatchlistUpdateRequest(watchlist);
		// Parses the add response into a single record, including any code given in the wid
		// attribute.
		WatchlistItemParser parser = new WatchlistItemParser();
		new Thread(new ConfigLoadTask(update, parser, callback)).start();
	}
	
	/**
	 * Task to Edit Watchlist in Server
	 * @param callback
	 * @param watchlist
	 */
	public static void editWatchlist(WatchlistCallback callback, WatchlistRecord watchlist){
		WatchlistEditRequest update = new WatchlistEditRequest(watchlist);
		// The edit response is parsed into one full record with its items.
		WatchlistItemDetailParser parser = new WatchlistItemDetailParser();
		new Thread(new QuoteLoadTask(update, parser, callback)).start();
	}
	
	/**
	 * Task to Delete Watchlist from Server
	 * @param callback
	 * @param watchlistId
	 */
	public static void deleteWatchlist(WatchlistCallback callback, int watchlistId){
		WatchlistDeleteRequest delete = new WatchlistDeleteRequest(watchlistId);
		// Only RES is read from the delete response, so no record is built.
		ResultParser parser = new ResultParser();
		new Thread(new IndexUpdateTask(delete, parser, callback)).start();
	}
}
