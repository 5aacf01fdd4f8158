/*
 * Keeps DragSortController.scrolling true only while the list scrolls under the finger.
 */
package com.evvevik.chart.image.view.dragsort;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener {
	final DragSortController controller;

	ScrollStateListener(DragSortController dragSortController) {
		controller =dragSortController;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling and idle both count as not scrolling, so a down during a fling can still start a
		// swipe.
		controller.scrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}

}
