/*
 * Posted by OrderBookTab2.onQuote once a quote row is cached, this task sets the stock_info text
 * view to the stock_info_label string followed by the quote list's title.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.widget.TextView;

import com.evvevik.d.model.StockList;

final class UpdateTotalTask implements Runnable
{
	final OrderBookTab2 parent;
	
	private final StockList list;
	
	UpdateTotalTask(final OrderBookTab2 parent, final StockList list)
	{
		this.parent = parent;
		
		this.list = list;
	}
	
	@Override
	public final void run()
	{
		((TextView) this.parent.rootView.findViewById(R.id.stock_info)).setText(
			this.parent.activity.getText(R.string.stock_info_label) + this.list.getTitle());
	}
}
