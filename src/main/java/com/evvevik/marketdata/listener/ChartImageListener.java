/*
 * Receives a loaded ImageEntry and, separately, a chart image as a BitmapDrawable.
 */
package com.evvevik.marketdata.listener;

import android.graphics.drawable.BitmapDrawable;

import com.evvevik.d.model.ImageEntry;

public interface ChartImageListener {
	public void onStockLoaded(ImageEntry entry);
	public void onImageLoaded(BitmapDrawable image);
}
