/*
 * No-argument callback, run by MarketDataStore once its data is loaded.
 */
package com.evvevik.marketdata.listener;

public interface RefreshListener {
	public void onRefresh();
}
