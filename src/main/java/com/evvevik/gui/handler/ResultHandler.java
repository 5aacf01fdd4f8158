/*
 * Handler that passes each message's obj to the ResultListener given at construction, on the
 * thread whose looper was current when the handler was created.
 */
package com.evvevik.gui.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.callback.ResultListener;

public final class ResultHandler extends Handler {
	private ResultListener listener = null;
	public ResultHandler(ResultListener resultListener) {
		this.listener = resultListener;
	}
	@Override
	public final void handleMessage(Message msg) {
        listener.onResult(msg.obj);
    };
}
