/*
 * Blanks the price, change and percent text in the activity's quote bar. onDepth posts it to the
 * UI handler whenever a market reset message arrives, so the bar stays empty until the next quote
 * for the watched stock.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.View;
import android.widget.TextView;


final class ClearQuoteViewsRunnable implements Runnable {
	
	final StreamingFundamentalPageActivity activity;
	
	 ClearQuoteViewsRunnable(StreamingFundamentalPageActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public final void run() {
		View quoteLayout = activity.findViewById(R.id.quoteBar);

		TextView priceTextView = (TextView) quoteLayout.findViewById(R.id.priceText);
		TextView diffTextView = (TextView) quoteLayout.findViewById(R.id.changeText);
		TextView percentageTextView = (TextView) quoteLayout.findViewById(R.id.changePercentText);

		priceTextView.setText("");
		diffTextView.setText("");
		percentageTextView.setText("");
	}
}
