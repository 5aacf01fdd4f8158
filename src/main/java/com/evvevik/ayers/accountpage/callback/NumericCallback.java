/*
 * Receives one numeric value, either as a float or as an int.
 */
package com.evvevik.ayers.accountpage.callback;

public interface NumericCallback {
	
	public void onFloatValue(float value);
	
	public void onIntValue(int value);
}
