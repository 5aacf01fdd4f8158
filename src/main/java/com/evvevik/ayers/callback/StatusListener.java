/*
 * Declares three no-argument callbacks for implementers: onStart2, onStop2 and onError.
 */
package com.evvevik.ayers.callback;

public abstract interface StatusListener {

	public abstract void onStart2();
	public abstract void onStop2();
	public abstract void onError();
	
}
