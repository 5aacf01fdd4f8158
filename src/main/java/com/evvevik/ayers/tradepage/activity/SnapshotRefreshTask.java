/*
 * Loads MarketDataStore's current price map into the snapshot page's local panel as its price
 * ladders, redraws the panel, then calls onClear on the page.
 */
package com.evvevik.ayers.tradepage.activity;

import com.evvevik.marketdata.manager.MarketDataStore;

final class SnapshotRefreshTask implements Runnable {
	SnapshotRefreshTask(AyersSnapshotTradePage snapshotTradePage) {
		page = snapshotTradePage;
	}
	
	@Override
	public final void run(){
		page.localPanel.setPriceLadders(MarketDataStore.getInstance().getPriceMap());
		page.localPanel.refresh();
		page.onClear();
	}
	
	final AyersSnapshotTradePage page;
}
