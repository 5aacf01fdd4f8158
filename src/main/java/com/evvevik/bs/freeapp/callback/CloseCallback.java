/*
 * Single-method callback interface; implementers react in onClose, which takes no arguments.
 */
package com.evvevik.bs.freeapp.callback;

public interface CloseCallback{
	public void onClose();
}
