/*
 * Built on the creating thread's Looper, this handler passes each message's obj to the activity's
 * onDataLoaded, without checking its type.
 */
package com.evvevik.gui.streamer.fx.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.fx.activity.StreamingFXPageActivity;

public final class PageActivityHandler extends Handler{
	
	private StreamingFXPageActivity activity;
	
	public PageActivityHandler(StreamingFXPageActivity onTimerActivity){
		this.activity = onTimerActivity;
	}

	@Override
	public final void handleMessage(Message msg){
		activity.onDataLoaded(msg.obj);
	}
	
}
