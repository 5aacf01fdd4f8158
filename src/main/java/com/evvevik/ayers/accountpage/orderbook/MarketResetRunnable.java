/*
 * Runnable that dismisses the shared progress dialog and then rebuilds its PriceListTab's rows
 * with a null market, unlike the HKEX and SH-A runnables.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class MarketResetRunnable implements Runnable {
	
	final PriceListTab owner;
	
	MarketResetRunnable(PriceListTab priceListTab ) {
		this.owner = priceListTab;
	}

	@Override
	public final void run() {
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		this.owner.buildRows(null);
	}

}
