/*
 * Handler that forwards each message's what and obj, unchanged, to LoginPage.onServerInfoReceived
 * on the thread whose Looper it is bound to.
 */
package com.evvevik.bs.freeapp.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.bs.freeapp.pages.LoginPage;

public final class MessageDispatcher extends Handler{
	private LoginPage listener = null;
	
	public MessageDispatcher(LoginPage listener){
		this.listener = listener;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	this.listener.onServerInfoReceived(msg.what, msg.obj);
    }
}
