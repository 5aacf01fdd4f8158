package com.evvevik.h.request;

import com.evvevik.watchlist.WatchlistRequest;

/**
 * Request Class for fetching Watchlists <br>
 * Actual use by {@link com.evvevik.watchlist.task.WatchlistLoadTask}<br>
 * Extends {@link WatchlistRequest} while details are added in {@link #appendBody()}
 *
 */
public final class WatchlistsFetchRequest extends WatchlistRequest {

	/**
	 * <b>Constructor</b>
	 */
	public WatchlistsFetchRequest() {
	}

	/**
	 * Construct Details of Request
	 */
	@Override
	public final void appendBody() {
		// Action "G" without a WID fetches the whole list. The single fetch sends the same action
		// with a WID.
		body = new StringBuilder(body).append("<WN>1</WN>").append("<W>")
				.append("<A>").append("G").append("</A>").append("</W>").toString();
	}
}
