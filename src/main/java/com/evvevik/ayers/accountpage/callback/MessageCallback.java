/*
 * Receives an integer code, delivered by CallbackHandler on its handler's thread.
 */
package com.evvevik.ayers.accountpage.callback;

public interface MessageCallback {
	
	public void onMessage(int code);
}
