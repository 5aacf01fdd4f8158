/*
 * Single-method callback interface; implementers react in onDismissed, which takes no arguments.
 */
package com.evvevik.bs.freeapp.callback;

public interface DismissCallback{
	public void onDismissed();
}
