/*
 * Forwards each message's payload to the activity's chart update method on the thread whose looper
 * this handler uses.
 */
package com.evvevik.gui.bmp.quote.handler;

import android.os.Message;

import com.evvevik.gui.bmp.quote.activity.BMPQuotePageActivity;

public final class ChartUpdateHandler extends QuoteHandler {
	public ChartUpdateHandler(BMPQuotePageActivity activity) {
		super(activity);
	}
	
	@Override
	public final void handleMessage(Message message) {
		activity.handleChartUpdate(message.obj);
	}
}
