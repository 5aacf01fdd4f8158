/*
 * Receives each delivered StockList through a single onQuote callback.
 */
package com.evvevik.marketdata.listener;

import com.evvevik.d.model.StockList;

public interface TickerListener {
	public void onQuote(StockList stockList);

}
