/*
 * Delivers each posted message to a ResultListener on the thread where this handler was created.
 */
package com.evvevik.gui.streamer.brightsmart.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.brightsmart.listener.ResultListener;

public final class CallbackHandler extends Handler {
	private ResultListener mListener;

	public CallbackHandler(ResultListener paramResultListener) {
		this.mListener = paramResultListener;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		// Code 200 gives onResult(false, text) and any other code gives onResult(true, text); obj
		// must be non-null in both branches.
		if (paramMessage.what == 200)
			this.mListener.onResult(false, paramMessage.obj.toString());
		else
			this.mListener.onResult(true, paramMessage.obj.toString());
	}
}
