/*
 * Callback that receives the object a ResultHandler message carried.
 */
package com.evvevik.gui.callback;

public interface ResultListener {
	public void onResult(Object obj);
}
