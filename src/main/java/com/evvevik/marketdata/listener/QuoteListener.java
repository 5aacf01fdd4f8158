/*
 * Receives a LocalIndexList each time quote data is delivered.
 */
package com.evvevik.marketdata.listener;

import com.evvevik.d.model.LocalIndexList;

public interface QuoteListener {
	public void onQuote(LocalIndexList quote);
}
