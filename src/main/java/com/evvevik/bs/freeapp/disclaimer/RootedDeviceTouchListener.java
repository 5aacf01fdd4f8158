/*
 * On each press and release in the rooted-device web view, it requests focus and marks the view
 * for layout. It returns false so the web view still handles the touch itself.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.view.MotionEvent;
import android.view.View;

final class RootedDeviceTouchListener implements View.OnTouchListener{
	final RootedDeviceDialog dialog;
	
	RootedDeviceTouchListener(RootedDeviceDialog dialog) {
		this.dialog = dialog;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				v.requestFocus();
				v.forceLayout();
				break;
		}
		return false;
	}
}
