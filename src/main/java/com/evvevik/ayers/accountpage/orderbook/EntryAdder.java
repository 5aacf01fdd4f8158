/*
 * Runnable that, when run, hands one quote's stock code, nominal price and delay flag to its
 * PriceListTab as an HKEX price update.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.market.response.QuoteResponse;

final class EntryAdder implements Runnable {

	final PriceListTab owner;
	private final QuoteResponse entry;
	
	EntryAdder(PriceListTab priceListTab, QuoteResponse entry) {
		this.owner = priceListTab;
		this.entry = entry;
	}
	
	@Override
	public void run() {
		this.owner.updatePrice(this.entry.getStockCode(), this.entry.getNominal(), this.entry.isDelayed(), "HKEX"); 
	}

}
