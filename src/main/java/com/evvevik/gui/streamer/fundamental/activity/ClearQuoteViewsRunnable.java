package com.evvevik.gui.streamer.fundamental.activity;

import android.view.View;
import android.widget.TextView;

import com.evvevik.gui.streamer.resource.Ids;

/**
 * Posted from onDepth on a market reset to blank the quote bar. Unlike PriceUpdateTask it has no
 * null checks, so all three views must exist.
 */
final class ClearQuoteViewsRunnable implements Runnable {
	
	final StreamingFundamentalPageActivity activity;
	
	 ClearQuoteViewsRunnable(StreamingFundamentalPageActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public final void run() {
		View quoteLayout = activity.findViewById(Ids.quoteBar);

		TextView priceTextView = (TextView) quoteLayout.findViewById(Ids.priceText);
		TextView diffTextView = (TextView) quoteLayout.findViewById(Ids.changeText);
		TextView percentageTextView = (TextView) quoteLayout.findViewById(Ids.changePercentText);

		priceTextView.setText("");
		diffTextView.setText("");
		percentageTextView.setText("");
	}
}
