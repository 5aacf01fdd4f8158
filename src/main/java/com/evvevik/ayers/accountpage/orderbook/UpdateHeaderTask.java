/*
 * Runnable posted by OrderBookTab after quote rows are cached; it sets the quote title label,
 * found in the tab's content view, to the localized prefix followed by the StockList's title.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.widget.TextView;

import com.evvevik.d.model.StockList;

final class UpdateHeaderTask implements Runnable {

	final private OrderBookTab owner;
	private final StockList quote;

	UpdateHeaderTask(OrderBookTab currentOrderBookTab, StockList stockList) {

		this.owner = currentOrderBookTab;
		this.quote = stockList;
	}

	@Override
	public final void run() {
		TextView stockName = ((TextView)owner.contentView.findViewById(R.id.quote_title_label));
        stockName.setText(owner.activity.getText(R.string.quote_title_prefix) + quote.getTitle());
	}
	
}
