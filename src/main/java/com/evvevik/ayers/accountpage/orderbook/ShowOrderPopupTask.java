/*
 * Posted by OrderBookTab2.onAccount, this task closes the shared progress dialog if one is stored.
 * It then opens an order detail dialog for the cancel-order response, passing along the tab's
 * activity and tab-change callback.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.dialog.OrderDetailDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class ShowOrderPopupTask implements Runnable
{
	final OrderBookTab2 parent;
	
	private final CancelOrderResponse response;
	
	ShowOrderPopupTask(final OrderBookTab2 parent, final CancelOrderResponse response)
	{
		this.parent = parent;
		
		this.response = response;
	}
	
	@Override
	public final void run()
	{
		if( OrderStatusColors.progressDialog != null )
		{
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		}
		
		new OrderDetailDialog(this.parent.activity, this.response, this.parent.callback).show();
	}
}
