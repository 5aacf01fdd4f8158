/*
 * Receives a byte state code; these popups send 3 after an index selection and 2 after a confirm.
 */
package com.evvevik.chart.image.listener;

public interface StateListener
{
	public void onStateChanged(byte state);
}
