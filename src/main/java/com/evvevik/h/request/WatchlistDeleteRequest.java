package com.evvevik.h.request;

import com.evvevik.watchlist.WatchlistRequest;

/**
 * Request Class for removing from Watchlist<br>
 * Actual use by {@link com.evvevik.watchlist.task.WatchlistRemoveTask}<br>
 * Extends {@link WatchlistRequest} while details are added in {@link #appendBody()}
 *
 */
public final class WatchlistDeleteRequest extends WatchlistRequest {

	private int watchlistId = -1;

	/**
	 * <b>Constructor</b>
	 *
	 * @param watchlistId
	 */
	public WatchlistDeleteRequest(int watchlistId) {
		this.watchlistId = watchlistId;
	}

	/**
	 * Construct Details of Request
	 */
	@Override
	public final void appendBody() {
		// Appends to the body left by the base class. WN is always 1 because one W element
		// follows.
		body = new StringBuilder(body).append("<WN>1</WN>").toString();
		// Action "D" needs only the watchlist code; no name or items are sent.
		body = new StringBuilder(body)
				.append("<W>")
				.append("<A>").append("D").append("</A>")
				.append("<WID>").append(watchlistId).append("</WID>")
				.append("</W>").toString();
	}
}
