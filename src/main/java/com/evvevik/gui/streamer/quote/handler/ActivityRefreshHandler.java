package com.evvevik.gui.streamer.quote.handler;

import android.os.Message;

import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;

/**
 * Handler that passes the message object on to the streaming quote page activity
 * 
 */
public final class ActivityRefreshHandler extends ActivityHandler {
	
	public ActivityRefreshHandler(StreamingQuotePageActivity a){
		super(a);
	}
	
	/**
	 * Only obj reaches postDataToUi; what and the arg fields are ignored.
	 */
	@Override
	public final void handleMessage(final Message obj){
		activity.postDataToUi(obj.obj);
	}

}
