/*
 * Hands MarketDataStore's current price map to the streaming page's local panel as its price step
 * table, redraws the panel, then calls onClear on the page.
 */
package com.evvevik.ayers.tradepage.activity;

import com.evvevik.marketdata.manager.MarketDataStore;

final class StreamingRefreshTask implements Runnable {
	StreamingRefreshTask(AyersStreamingTradePage streamingTradePage) {
		page = streamingTradePage;
	}
	
	@Override
	public final void run(){
		page.localPanel.setPriceStepTable(MarketDataStore.getInstance().getPriceMap());
		page.localPanel.refresh();
		page.onClear();
	}
	
	final AyersStreamingTradePage page;
}
