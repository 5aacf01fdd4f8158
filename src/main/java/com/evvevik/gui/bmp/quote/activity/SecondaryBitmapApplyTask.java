/*
 * Applies its payload to the activity's secondary image view through the shared applyBitmap
 * routine; the payload must be a BitmapDrawable.
 */
package com.evvevik.gui.bmp.quote.activity;

import android.graphics.drawable.BitmapDrawable;

final class SecondaryBitmapApplyTask implements Runnable {
	final BMPQuotePageActivity activity;
	
	private final Object data;
	
	SecondaryBitmapApplyTask(BMPQuotePageActivity activity, Object data) {
		this.activity = activity;
		this.data = data;
	}
	
	public final void run() {
		BMPQuotePageActivity.applyBitmap((BitmapDrawable) data, activity.secondaryImageView);
	}
}
