/*
 * Runs on its Looper's thread and hands each message's what code to the MessageCallback carried in
 * obj, skipping messages that carry none.
 */
package com.evvevik.ayers.accountpage.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.ayers.accountpage.callback.MessageCallback;

public final class CallbackHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		MessageCallback callback = (MessageCallback) msg.obj;
		if(callback != null)
			callback.onMessage(msg.what);
	}
}
