/*
 * Shows a long toast saying the image was updated, then puts the new drawable behind the snapshot
 * view and re-enables it; it touches views, so it must run on the main thread.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Toast;


final class BackgroundImageUpdate implements Runnable {
	final BMPQuotePageActivity activity;
	
	private final BitmapDrawable drawable;
	
	BackgroundImageUpdate(BMPQuotePageActivity activity, BitmapDrawable drawable) {
		this.activity = activity;
		this.drawable = drawable;		
	}
	
	public final void run() {
		Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.imageUpdatedMessage), Toast.LENGTH_LONG).show();
		
		// Clearing the old background's callback first detaches it from the view; getBackground
		// must not return null here.
		activity.snapshotImageView.getBackground().setCallback(null);
		activity.snapshotImageView.setBackgroundDrawable(drawable);
		activity.snapshotImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		activity.snapshotImageView.refreshDrawableState();
		activity.snapshotImageView.setEnabled(true);
	}
}
