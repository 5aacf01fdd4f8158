/*
 * Runs on the handler thread of OrderTabsPanelAlt: it dismisses any progress dialog held in
 * OrderStatusColors, then shows an OrderHistoryDialog for the update, built from the panel's
 * activity and the tab listener passed in.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.dialog.OrderHistoryDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

final class PostDialogTaskAlt implements Runnable {
	final OrderTabsPanelAlt owner;
	private final UpdateOrderResponse event;
	private final TabChangeListener listener;

	PostDialogTaskAlt(final OrderTabsPanelAlt owner,
				   final UpdateOrderResponse event,
				   final TabChangeListener listener) {
		this.owner = owner;
		this.event = event;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Skips dismissal when no progress dialog is set.
		if (OrderStatusColors.progressDialog != null) {
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		}
		new OrderHistoryDialog(owner.activity, event, listener).show();
	}
}
