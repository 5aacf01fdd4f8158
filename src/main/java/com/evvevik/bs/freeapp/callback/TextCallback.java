/*
 * Single-method callback interface that passes one String to onText.
 */
package com.evvevik.bs.freeapp.callback;

public interface TextCallback{
	public void onText(String text);
}
