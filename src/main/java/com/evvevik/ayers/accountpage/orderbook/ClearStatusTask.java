package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Dismisses the shared progress dialog first, then rebuilds the parent's rows for a null market
 * argument.
 */
final class ClearStatusTask implements Runnable {

	final AccountListTab parent;

	ClearStatusTask(AccountListTab tab) {
		this.parent = tab;
	}

	@Override
	public final void run() {
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		this.parent.buildRows(null);
	}

}
