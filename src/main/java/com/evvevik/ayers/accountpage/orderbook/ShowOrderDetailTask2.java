/*
 * Runnable posted to the order tab's handler that closes any open progress dialog and shows
 * OrderDetailDialog for the response, using the tab's activity and navigation callback.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.dialog.OrderDetailDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class ShowOrderDetailTask2 implements Runnable
{
	final OrderBookTab3 owner;
	private final CancelOrderResponse order;
	
	ShowOrderDetailTask2(OrderBookTab3 master, CancelOrderResponse order)
	{
		owner = master;
		this.order = order;
	}
	
	@Override
	public final void run()
	{
		// The shared dialog field may be null if no load has shown a dialog yet.
		if (OrderStatusColors.progressDialog != null)
		{
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		}
		new OrderDetailDialog(owner.activity, order, owner.callback).show();
	}
}
