/*
 * Callback that receives the object an ErrorHandler message carried.
 */
package com.evvevik.gui.callback;

public interface ErrorListener {
	public void onError(Object obj);
}
