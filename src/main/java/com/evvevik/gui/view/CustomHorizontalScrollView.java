/*
 * Horizontal scroll view that reports each scroll position change to an optional ScrollListener,
 * passing itself so the listener can read the new offsets.
 */
package com.evvevik.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.evvevik.gui.callback.ScrollListener;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Null until setScrollListener is called; null means scrolls are not reported.
	 */
	private ScrollListener scrollListener = null;

	public final void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base call runs first, so the view's scroll state is updated before the listener is
		// told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.scrollListener != null) {
			this.scrollListener.onScroll(this);
		}
	}
}
