/*
 * Handler that passes each message's obj to the ErrorListener given at construction, on the thread
 * whose looper was current when the handler was created.
 */
package com.evvevik.gui.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.callback.ErrorListener;

public final class ErrorHandler extends Handler {
	private ErrorListener listener = null;
	public ErrorHandler(ErrorListener errorListener) {
		this.listener = errorListener;
	}
	@Override
	public final void handleMessage(Message msg) {
        listener.onError(msg.obj);
    };
}
