package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Dismisses the shared progress dialog first, then clears the parent's status with a null market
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
		AccountListTab.clearStatus(this.parent, null);
	}

}
