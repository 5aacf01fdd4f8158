/*
 * Passes each message's payload to the activity's price update method, running on the looper
 * thread the handler was created on.
 */
package com.evvevik.gui.bmp.quote.handler;

import android.os.Message;

import com.evvevik.gui.bmp.quote.activity.BMPQuotePageActivity;

public final class PriceUpdateHandler extends QuoteHandler {
	public PriceUpdateHandler(BMPQuotePageActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		activity.handlePriceUpdate(message.obj);
	}
}
