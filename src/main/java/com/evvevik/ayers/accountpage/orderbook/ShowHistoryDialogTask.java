/*
 * Posted by OrderTabsPage's handler, it dismisses any loading dialog held in
 * OrderStatusColors.progressDialog and then shows an OrderHistoryDialog for the update on the
 * owner's activity.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.dialog.OrderHistoryDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class ShowHistoryDialogTask implements Runnable {

	private final TabChangeListener listener;
	
	final OrderTabsPage owner;
	
	private final UpdateOrderResponse order;
	
	ShowHistoryDialogTask(OrderTabsPage owner, UpdateOrderResponse order, TabChangeListener listener) {
		this.owner = owner;
		this.order = order;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		
		// Skipped when no loading dialog has been stored in the shared field.
		if(OrderStatusColors.progressDialog != null)
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		
		new OrderHistoryDialog(owner.activity, order, listener).show();
	}
	
}
