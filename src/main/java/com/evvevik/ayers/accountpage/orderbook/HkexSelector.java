/*
 * Runnable that only asks its PriceListTab to rebuild its rows for HKEX.
 */
package com.evvevik.ayers.accountpage.orderbook;

final class HkexSelector implements Runnable {

	final PriceListTab owner;
	
	HkexSelector(PriceListTab priceListTab) {
		this.owner = priceListTab;
	}
	
	@Override
	public void run() {
		this.owner.buildRows("HKEX");
	}

}
