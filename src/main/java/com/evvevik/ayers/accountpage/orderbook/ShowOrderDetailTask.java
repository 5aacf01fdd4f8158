/*
 * Runnable posted by OrderBookTab.onAccount that closes any open loading dialog and then shows an
 * OrderDetailDialog for the received response, with the tab's activity and tab-change listener.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.dialog.OrderDetailDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class ShowOrderDetailTask implements Runnable {

	final private OrderBookTab owner;
	private final CancelOrderResponse order;

	ShowOrderDetailTask(OrderBookTab currentOrderBookTab, CancelOrderResponse orderResponse) {

		this.owner = currentOrderBookTab;
		this.order = orderResponse;
	}

	@Override
	public final void run() {
		
		// Skipped when no loading dialog was ever shown.
		if(OrderStatusColors.progressDialog != null)
		{
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		}
		
        new OrderDetailDialog(owner.activity, order, owner.listener).show();
	}

}
