/*
 * Shows a loading progress dialog on the owner's activity and keeps it in the shared
 * OrderStatusColors field for later dismissal, but only when that field is null, so an open dialog
 * is not stacked.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class SharedTextInitializer implements Runnable {

	final ModifyOrderTab owner;

	SharedTextInitializer(ModifyOrderTab owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Show the progress dialog unless one is already set
		if (OrderStatusColors.progressDialog == null) {
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(this.owner.activity,
					this.owner.activity.getText(R.string.loading).toString());
		}
	}
}
