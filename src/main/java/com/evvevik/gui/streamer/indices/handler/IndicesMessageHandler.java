/*
 * Handler that passes each message's obj, unchanged and possibly null, to the activity's postEvent
 * on the thread this handler is bound to; IndicesPoller sends IndexResponse objects here.
 */
package com.evvevik.gui.streamer.indices.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;

public final class IndicesMessageHandler extends Handler {

	private StreamingIndicesPageActivity activity;
	
	public IndicesMessageHandler(StreamingIndicesPageActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg){
		Object o = msg.obj;
		activity.postEvent(o);
	}
}
