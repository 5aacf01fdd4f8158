/*
 * Delivers integer codes to one registered MessageCallback on the thread that created the
 * dispatcher. runInBackground starts a thread whose DispatchTask calls dispatch on the shared
 * instance; dispatch wraps the code and the current callback in a Message for CallbackHandler.
 */
package com.evvevik.ayers.accountpage.dispatch;

import android.os.Message;

import com.evvevik.ayers.accountpage.callback.MessageCallback;
import com.evvevik.ayers.accountpage.handler.CallbackHandler;
import com.evvevik.ayers.accountpage.task.DispatchTask;

public final class MessageDispatcher {
	
	private static MessageDispatcher instance = null;
	
	private MessageCallback callback = null;
	
	private CallbackHandler handler = null;
	
	/**
	 * Make the first call on a thread with a Looper, because the constructor creates the Handler
	 * on the calling thread.
	 */
	public static MessageDispatcher getInstance() {
		
		if(instance == null)
			instance = new MessageDispatcher();
		
		return instance;	
	}
	
	public MessageDispatcher() {
		handler = new CallbackHandler();
	}
	
	public final void setCallback(MessageCallback callback) {
		this.callback = callback;
	}
	
	public final void clearCallback() {
		this.callback = null;
	}
	
	public static void runInBackground(int statusType) {
		DispatchTask task = new DispatchTask(statusType);
		(new Thread(task)).start();
	}
	
	public final synchronized void dispatch(int msg) {
		if(callback != null) {
			// The callback travels inside the message, so a message already queued still reaches
			// it after clearCallback; with no callback set, the code is dropped.
			Message message = Message.obtain(handler, msg, callback);
			handler.sendMessage(message);
		}
	}
}
