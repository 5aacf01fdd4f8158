/*
 * Shows the loading progress dialog on the panel's activity only when the shared
 * OrderStatusColors.progressDialog slot is null, so while a dialog is stored there, running this
 * task shows nothing.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.util.helper.AndroidHelper;

final class EnsureContextTask implements Runnable
{
	final OrderBookPanel panel;
	
	EnsureContextTask(final OrderBookPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void run()
	{
		if( OrderStatusColors.progressDialog == null )
		{
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.panel.activity, this.panel.activity.getText(R.string.loading).toString());
		}
	}
}
