/*
 * Posted to the page's handler when a cancel-order response arrives. It first closes the shared
 * progress dialog if one is set, then opens the order detail dialog with the owning page's
 * activity and navigator.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.dialog.OrderDetailDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class DetailRunnable implements Runnable {
	final OrderBookPage owner;
	private final CancelOrderResponse order;
	
	DetailRunnable(OrderBookPage owner, CancelOrderResponse order) {
		this.owner = owner;
		this.order = order;
	}

	@Override
	public final void run() {
		if (OrderStatusColors.progressDialog != null) {
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		}
		
		new OrderDetailDialog(owner.activity, order, owner.navigator).show();
	}
	
}
