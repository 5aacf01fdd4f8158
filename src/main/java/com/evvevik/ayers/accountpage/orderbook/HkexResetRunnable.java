/*
 * Runnable that dismisses the shared progress dialog held in OrderStatusColors and then has its
 * PriceListTab rebuild its rows for HKEX.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class HkexResetRunnable implements Runnable {

	final PriceListTab owner;
	
	HkexResetRunnable(PriceListTab owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		this.owner.buildRows("HKEX");
	}

}
