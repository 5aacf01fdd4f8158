/*
 * No-argument callback that ListenerRegistry.dispatchConnect calls on each registered listener.
 */
package com.evvevik.ayers.callback;

public abstract interface ConnectListener {
	
    public abstract void onConnect();

}
