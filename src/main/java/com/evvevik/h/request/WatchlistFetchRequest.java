package com.evvevik.h.request;

import com.evvevik.watchlist.WatchlistRequest;

/**
 * Request Class for fetching a Watchlist <br>
 * Actual use by {@link com.evvevik.watchlist.task.WatchlistDetailLoadTask}<br>
 * Extends {@link WatchlistRequest} while details are added in {@link #appendBody()}
 *
 */
public final class WatchlistFetchRequest extends WatchlistRequest {

	private int watchlistId = -1;

	/**
	 * <b>Constructor</b>
	 *
	 * @param watchlistId
	 */
	public WatchlistFetchRequest(int watchlistId) {
		this.watchlistId = watchlistId;
	}

	/**
	 * Construct Details of Request
	 */
	@Override
	public final void appendBody() {
		// Uses the same action "G" as the list fetch; only the WID narrows it to one watchlist.
		body = new StringBuilder(body)
				.append("<WN>1</WN>").append("<W>")
				.append("<A>").append("G").append("</A>")
				.append("<WID>").append(watchlistId).append("</WID>")
				.append("</W>").toString();
	}
}
