package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Dismisses the shared progress dialog, then rebuilds the parent's rows, passing "HKEX" as the
 * market.
 */
final class HkexStatusTask implements Runnable {

	final AccountListTab parent;

	HkexStatusTask(AccountListTab tab) {
		this.parent = tab;
	}

	@Override
	public final void run() {
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		this.parent.buildRows("HKEX");
	}

}
