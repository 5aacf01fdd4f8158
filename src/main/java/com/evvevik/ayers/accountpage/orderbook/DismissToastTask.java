/*
 * Runnable posted by OrderBookTab when an order list is empty; it dismisses the shared progress
 * dialog held in OrderStatusColors.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class DismissToastTask implements Runnable {

	final private OrderBookTab owner;

	DismissToastTask(OrderBookTab currentOrderBookTab) {

		this.owner = currentOrderBookTab;
	}

	@Override
	public final void run() {

		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

}
