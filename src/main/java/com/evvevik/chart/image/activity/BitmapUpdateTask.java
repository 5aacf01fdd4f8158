/*
 * Runs on the main thread once a chart image arrives. For chart type 10 it recycles the activity's
 * previous chart bitmap, installs the new bitmap as the chart container's background and calls
 * hideProgress. Any other type leaves the screen unchanged.
 */
package com.evvevik.chart.image.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapUpdateTask implements Runnable {

	final ImageChartActivity activity;
	private final byte chartType;
	private final Bitmap bitmap;
	
	BitmapUpdateTask(ImageChartActivity activity, byte chartType, Bitmap bitmap) {
		this.activity = activity;
		this.chartType = chartType;
		this.bitmap = bitmap;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void run() {

		if (this.chartType == 10) {

			if (activity.chartBitmap != null && activity.chartBitmap.getBitmap() != null && !activity.chartBitmap.getBitmap().isRecycled()) {
				try {
					// Detaching the background before recycling keeps the container from drawing a
					// recycled bitmap.
					activity.chartContainer.setBackgroundDrawable(null);
					activity.chartBitmap.getBitmap().recycle();
				}
				catch(Throwable e) {}
			}
			
			activity.chartBitmap = new BitmapDrawable(activity.getResources(), bitmap);
			activity.chartContainer.setBackgroundDrawable(activity.chartBitmap);
			
			activity.hideProgress();
		}
	}
	
}
