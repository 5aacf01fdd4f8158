/*
 * A single refresh notification with no arguments, for implementers to react to.
 */
package com.evvevik.ayers.accountpage.callback;

public interface RefreshListener {
	
	public void onRefresh2();
}
