/*
 * Callback that receives a finished chart bitmap and its request id.
 */
package com.evvevik.chart.callback;

import android.graphics.Bitmap;

public interface BitmapListener {

	public void onBitmapReady(byte requestId, Bitmap bmp);
}
