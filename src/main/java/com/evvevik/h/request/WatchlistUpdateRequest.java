package com.evvevik.h.request;

import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistRequest;

/**
 * Request Class for adding to Watchlist<br>
 * Actual use by {@link com.evvevik.watchlist.task.WatchlistAddTask}<br>
 * Extends {@link WatchlistRequest} while details are added in {@link #appendBody()}
 *
 */
public final class WatchlistUpdateRequest extends WatchlistRequest {

	private WatchlistRecord watchlist = null;

	/**
	 * <b>Constructor</b>
	 *
	 * @param watchlist
	 */
	public WatchlistUpdateRequest(WatchlistRecord watchlist) {
		this.watchlist = watchlist;
	}

	/**
	 * Construct Details of Request
	 */
	@Override
	public final void appendBody() {
		// Appends to whatever body the base class already holds. Action "A" is sent with an empty
		// WID. SN carries getIntCount(), the watchlist name goes in D, and item S elements follow.
		body = new StringBuilder(body)
				.append("<WN>1</WN>").append("<W>")
				.append("<A>").append("A").append("</A>")
				.append("<WID/>")
				// "]]>" would end the CDATA section early, so it is split across two sections
				.append("<D>").append("<![CDATA[").append(String.valueOf(watchlist.getText()).replace("]]>", "]]]]><![CDATA[>")).append("]]>").append("</D>")
				.append("<SN>").append(watchlist.getIntCount()).append("</SN>").toString();
		
		// One S element is written per key of the int map. BP or BV is left empty when the float
		// or long map has no entry for that key. With no int map, W carries no items.
		if(watchlist.getIntValues() != null)
		for(int key : watchlist.getIntValues().keySet()){
			body = new StringBuilder(body)
					.append("<S rid=\"").append(key).append("\">")
					.append("<C>").append(watchlist.getIntValues().get(key).toString()).append("</C>")
					.append("<BP>").append(watchlist.getFloatValues().get(key) !=null ? watchlist.getFloatValues().get(key).toString() : "").append("</BP>")
					.append("<BV>").append(watchlist.getLongValues().get(key) !=null ? watchlist.getLongValues().get(key).toString() : "").append("</BV>")
					.append("</S>").toString();
		}
		
		// Closes the W element opened above, so it must come after the last S element.
		body = new StringBuilder(body).append("</W>").toString();
	}
}
