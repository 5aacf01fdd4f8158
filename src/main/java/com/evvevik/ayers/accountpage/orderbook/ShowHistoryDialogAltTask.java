/*
 * Runs on the thread OrderTabsPageAlt's handler posts it to: it closes any loading dialog left in
 * OrderStatusColors.progressDialog, then opens an OrderHistoryDialog for the update using the
 * owner's activity.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.dialog.OrderHistoryDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class ShowHistoryDialogAltTask implements Runnable {

	private final TabChangeListener listener;
	
	final OrderTabsPageAlt owner;
	
	private final UpdateOrderResponse order;
	
	ShowHistoryDialogAltTask(OrderTabsPageAlt owner, UpdateOrderResponse order, TabChangeListener listener) {
		this.owner = owner;
		this.order = order;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		
		// The null check skips dismissal when no loading dialog has been stored.
		if(OrderStatusColors.progressDialog != null)
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		
		new OrderHistoryDialog(owner.activity, order, listener).show();
	}
	
}
