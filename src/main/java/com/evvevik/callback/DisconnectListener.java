/*
 * Callback interface with one method, onDisconnect, that carries no data.
 */
package com.evvevik.callback;

public interface DisconnectListener {
	public void onDisconnect();
}
