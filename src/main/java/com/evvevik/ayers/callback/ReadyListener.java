/*
 * No-argument callback that SessionManager.onSession fires on every added listener.
 */
package com.evvevik.ayers.callback;

public abstract interface ReadyListener {

	public abstract void onReady();
	
}
