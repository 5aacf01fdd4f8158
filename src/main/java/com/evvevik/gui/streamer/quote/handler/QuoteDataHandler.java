/*
 * Passes each message's object to a QuoteImageFlipDialog's showImage, together with the position
 * fixed at construction, on the thread of this handler's looper.
 */
package com.evvevik.gui.streamer.quote.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.quote.order.QuoteImageFlipDialog;

public final class QuoteDataHandler extends Handler {
	
	private QuoteImageFlipDialog target = null;
	private int position = 0;
	
	public QuoteDataHandler(QuoteImageFlipDialog target, int pos){
		this.target = target;
		position = pos;
	}

	@Override
	public final void handleMessage(final Message obj){
		Object data = obj.obj;
		target.showImage(data, position);
	}
}
