/*
 * Callback handed the HorizontalScrollView that scrolled, with no return value.
 */
package com.evvevik.gui.callback;

import android.widget.HorizontalScrollView;

public interface ScrollListener {
	public void onScroll(HorizontalScrollView scrollView);
}
