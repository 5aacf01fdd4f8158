/*
 * Runnable that dismisses the shared progress dialog held in OrderStatusColors when one is set,
 * but keeps the reference, so later null checks still see a dialog.
 */
package com.evvevik.ayers.accountpage.activity;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class DismissSnapshotDialogTask
implements Runnable
{
	final AyersSnapshotAccountPage page;

	DismissSnapshotDialogTask(AyersSnapshotAccountPage page)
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
