/*
 * Passes one streamed QuoteResponse, with the activity, to MainTabActivity's static
 * updateIndexQuote on whichever thread runs this runnable.
 */
package com.evvevik.mtrader.gui.streamer.activity;

import com.evvevik.market.response.QuoteResponse;

final class StreamerUpdateRunnable implements Runnable {
	
	final MainTabActivity activity;

	private final QuoteResponse update;

	StreamerUpdateRunnable(final MainTabActivity activity, final QuoteResponse update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public final void run() {
		MainTabActivity.updateIndexQuote(activity, update);
	}
}
