/*
 * Callbacks through which keypad dialogs report a key and the entered text, each with the anchor
 * view they were opened for.
 */
package com.evvevik.chart.image.view.keypad.listener;

import android.view.View;

import com.evvevik.chart.image.view.keypad.KeypadDialog;

public interface KeypadListener {
	void onKey(View anchor, KeypadDialog.Key key);
	
	void onValue(View anchor, String value);
}
