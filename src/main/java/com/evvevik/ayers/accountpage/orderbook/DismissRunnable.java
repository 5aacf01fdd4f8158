/*
 * Posted to the page's handler when an order list comes back empty, it closes the shared progress
 * dialog on the handler's thread.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class DismissRunnable implements Runnable {
	final OrderBookPage owner;
	
	DismissRunnable(OrderBookPage owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

}
