/*
 * Runnable that AyersStreamingAccountPage.onOrder posts to its handler. It dismisses the shared
 * OrderStatusColors dialog if set, but keeps the reference, so onResume's null check still finds
 * it.
 */
package com.evvevik.ayers.accountpage.activity;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class DismissStreamingDialogTask
implements Runnable
{
	final AyersStreamingAccountPage page;

	DismissStreamingDialogTask(AyersStreamingAccountPage page)
	{
		this.page = page;
	}

	@Override
	public final void run()
	{
		if(OrderStatusColors.progressDialog != null)
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
}
