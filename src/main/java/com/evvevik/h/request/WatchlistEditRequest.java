package com.evvevik.h.request;

import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistRequest;

/**
 * Request Class for editing Watchlist<br>
 * Actual use by {@link com.evvevik.watchlist.task.WatchlistEditTask}<br>
 * Extends {@link WatchlistRequest} while details are added in {@link #appendBody()}
 *
 */
public final class WatchlistEditRequest extends WatchlistRequest {

	private WatchlistRecord watchlist = null;

	/**
	 * <b>Constructor</b>
	 *
	 * @param watchlist
	 */
	public WatchlistEditRequest(WatchlistRecord watchlist) {
		this.watchlist = watchlist;
	}

	/**
	 * Construct Details of Request
	 */
	@Override
	public final void appendBody() {
		// Same layout as the add request, but action "E" carries the existing code in WID so the
		// server knows which watchlist is meant.
		body = new StringBuilder(body).append("<WN>1</WN>")
		.append("<W><A>").append("E").append("</A><WID>").append(watchlist.getCode()).append("</WID>")
		// "]]>" would end the CDATA section early, so it is split across two sections
		.append("<D>").append("<![CDATA[").append(String.valueOf(watchlist.getText()).replace("]]>", "]]]]><![CDATA[>")).append("]]>").append("</D>")
		.append("<SN>").append(watchlist.getIntCount()).append("</SN>").toString();
		
		// An empty int map is skipped as well as a null one; either way W carries no S elements.
		// BP or BV stays empty where the float or long map lacks that rid.
		if(watchlist.getIntValues() != null && watchlist.getIntValues().size() > 0)
		for(int rid: watchlist.getIntValues().keySet()){
			body = new StringBuilder(body).append("<S rid=\"").append(rid).append("\">")
					.append("<C>").append(watchlist.getIntValues().get(rid).toString()).append("</C>")
					.append("<BP>").append(watchlist.getFloatValues().get(rid) !=null ? watchlist.getFloatValues().get(rid).toString() : "").append("</BP>")
					.append("<BV>").append(watchlist.getLongValues().get(rid) !=null ? watchlist.getLongValues().get(rid).toString() : "").append("</BV>")
					.append("</S>").toString();
		}
		
		// Closes W, so it must follow the last S element.
		body = new StringBuilder(body).append("</W>").toString();
	}
}
