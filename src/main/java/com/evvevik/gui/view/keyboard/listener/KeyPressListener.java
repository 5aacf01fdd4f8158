/*
 * Callback through which a keyboard passes the view a key came from and that key's byte code.
 */
package com.evvevik.gui.view.keyboard.listener;

import android.view.View;

public interface KeyPressListener {
	public void onKeyPress(View keyLayout, byte key);
}
