/*
 * Ends a list-driven swipe when a horizontal fling is fast enough, passing the fling velocity to
 * the list, and clears the swiping flag after any fling during a swipe.
 */
package com.evvevik.chart.image.view.dragsort;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
	final DragSortController controller;

	FlingListener(final DragSortController dragSortController) {
		controller = dragSortController;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		if (controller.swipeEnabled && controller.swiping) {
			// A fling is ignored when the row already sits more than a fifth of the width toward
			// the other side. For example, width 1000 gives 200, so a rightward fling over
			// flingThreshold stops the drag at offset -100 but not at -300.
			int threshold = controller.listView2.getWidth() / 5;
			if (velocityX > controller.flingThreshold) {
				if (controller.swipeOffset > -threshold) {
					controller.listView2.stopDragWithVelocity(velocityX);
				}
			} else if (velocityX < -controller.flingThreshold) {
				if (controller.swipeOffset < threshold) {
					controller.listView2.stopDragWithVelocity(velocityX);
				}
			}
			controller.swiping = false;
		}
		return false;

	}

}
