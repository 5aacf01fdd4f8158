/*
 * Base Handler that keeps the quote activity subclasses forward each message's payload to.
 */
package com.evvevik.gui.bmp.quote.handler;

import android.os.Handler;

import com.evvevik.gui.bmp.quote.activity.BMPQuotePageActivity;

public class QuoteHandler extends Handler {
	protected BMPQuotePageActivity activity;
	
	public QuoteHandler(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
}
