/*
 * Runnable that AyersStreamingAccountPage.onReady posts, finishing what onResume deferred while
 * the session loaded. It dismisses and clears the shared dialog, reloads
 * OrderStatusColors.orderList, then opens the order-book tab if a place-order response is stored,
 * or the cash-balance tab otherwise.
 */
package com.evvevik.ayers.accountpage.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.util.helper.AndroidHelper;

final class StreamingPlaceOrderTask
implements Runnable
{
	final AyersStreamingAccountPage page;

	StreamingPlaceOrderTask(AyersStreamingAccountPage page)
	{
		this.page = page;
	}

	@Override
	public final void run()
	{
		if(OrderStatusColors.progressDialog != null)
		{
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
			// Nulling the field lets the next onResume open a fresh dialog.
			OrderStatusColors.progressDialog = null;
		}

		OrderStatusColors.orderList = SessionManager.getInstance().getAccounts();

		PlaceOrderResponse response = null;
		try { response = (PlaceOrderResponse) SessionStore.getInstance().get("PLACE_ORDER_RESPONSE"); } 
		catch(Exception e) { response = null; }
		
		if(response != null)
		{
			// Removed so one stored response redirects to the order book only once.
			SessionStore.getInstance().remove("PLACE_ORDER_RESPONSE");
			page.onTabSelected("ORDER_BOOK");
			page.tabHost.setCurrentTabByTag("ORDER_BOOK");
		}
		else
		{
			page.onTabSelected("CASH_BALANCE");
			page.tabHost.setCurrentTabByTag("CASH_BALANCE");
		}
	}
}
