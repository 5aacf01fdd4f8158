/*
 * Runnable for AyersSnapshotAccountPage. It reloads the shared order list from the session, then
 * dismisses and clears the shared progress dialog. It opens the order-book tab when a place-order
 * response is waiting in SessionStore, or the cash-balance tab otherwise.
 */
package com.evvevik.ayers.accountpage.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.util.helper.AndroidHelper;

final class PlaceOrderResponseTask
implements Runnable
{
	final AyersSnapshotAccountPage page;

	PlaceOrderResponseTask(AyersSnapshotAccountPage page)
	{
		this.page = page;
	}

	@Override
	public final void run()
	{
		OrderStatusColors.orderList = SessionManager.getInstance().getAccounts();

		PlaceOrderResponse response = null;
		// A failed lookup or a value of another type counts as no response.
		try { response = (PlaceOrderResponse) SessionStore.getInstance().get("PLACE_ORDER_RESPONSE"); } 
		catch(Exception e)
		{
			response = null;
		}
		
		if(OrderStatusColors.progressDialog != null)
		{
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
			OrderStatusColors.progressDialog = null;
		}
		
		if(response != null)
		{
			// Removed so the response redirects only once.
			SessionStore.getInstance().remove("PLACE_ORDER_RESPONSE");
			// Called directly because setCurrentTabByTag notifies the listener only when the tab
			// changes.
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
