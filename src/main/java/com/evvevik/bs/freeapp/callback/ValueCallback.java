/*
 * Single-method callback interface that passes one String to onValue.
 */
package com.evvevik.bs.freeapp.callback;

public interface ValueCallback{
	public void onValue(String value);
}
