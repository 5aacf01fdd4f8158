/*
 * Closes the dialog held in the shared OrderStatusColors.progressDialog; OrderBookTab2.onTrade
 * posts this task when a trade reply holds no orders.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class DismissLoadingTask implements Runnable
{
	final OrderBookTab2 parent;
	
	DismissLoadingTask(final OrderBookTab2 parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void run()
	{
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog); 
	}
}
