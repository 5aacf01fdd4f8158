/*
 * Runnable that closes the progress dialog shared through OrderStatusColors; it is posted to the
 * UI handler when a loaded order list turns out empty.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class DismissProgressTask implements Runnable
{
	final OrderBookTab3 owner;
	
	DismissProgressTask(OrderBookTab3 master)
	{
		owner = master;
	}
	
	@Override
	public final void run()
	{
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
}
