/*
 * Passes its payload to the activity's shared applyBitmap routine for the primary image view; the
 * payload must be a BitmapDrawable or the cast throws.
 */
package com.evvevik.gui.bmp.quote.activity;

import android.graphics.drawable.BitmapDrawable;

final class BitmapApplyTask implements Runnable {
	final BMPQuotePageActivity activity;
	
	private final Object data;
	
	BitmapApplyTask(BMPQuotePageActivity activity, Object data) {
		this.activity = activity;
		this.data = data;
	}
	
	public final void run() {
		BMPQuotePageActivity.applyBitmap((BitmapDrawable) data, activity.primaryImageView);
	}
}
