/*
 * Callback with one no-argument method, onRefresh3, that signals a refresh.
 */
package com.evvevik.ayers.tradepage.callbacks;

public interface RefreshListener
{
	public void onRefresh3();

}
