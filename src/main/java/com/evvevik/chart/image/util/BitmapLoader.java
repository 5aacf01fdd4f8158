/*
 * Thin wrapper over BitmapFactory.decodeResource with default options, so each call decodes a new
 * bitmap.
 */
package com.evvevik.chart.image.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources into bitmaps for the chart controls.
 */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/** Returns null when the resource is no bitmap. */
	public static Bitmap loadBitmap(Resources resources, int drawableId) {
		return BitmapFactory.decodeResource(resources, drawableId);
	}
}
