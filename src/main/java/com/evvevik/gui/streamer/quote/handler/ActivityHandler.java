package com.evvevik.gui.streamer.quote.handler;

import android.os.Handler;

import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;

/**
 * Handler that presents the activity field to classes that are derived from it
 * 
 */
public class ActivityHandler extends Handler {
	/**
	 * Subclasses forward message payloads here, on the constructing thread's looper.
	 */
	protected StreamingQuotePageActivity activity = null;
	
	public ActivityHandler(StreamingQuotePageActivity activity) {
		this.activity = activity;
	}
}
