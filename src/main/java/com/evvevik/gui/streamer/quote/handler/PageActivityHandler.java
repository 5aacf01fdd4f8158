package com.evvevik.gui.streamer.quote.handler;

import android.os.Message;

import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;

/**
 * Handler to handle messages related to the streaming quote page activity
 * 
 */
public final class PageActivityHandler extends ActivityHandler {
	
	public PageActivityHandler(StreamingQuotePageActivity activity){
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * Only msg.obj is forwarded, so senders must put the quote there.
	 */
	@Override
	public final void handleMessage(final Message msg){
		activity.postQuoteToUi((Object)msg.obj);
	}
}
