/*
 * Finishes the height-collapse phase of a dismiss. Each end decrements the shared pending count.
 * Only the end that brings it to zero sorts the collected rows by descending position, restores
 * their alpha, translation and height, and empties the list.
 */
package com.evvevik.chart.image.view.dragsort;

import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.evvevik.chart.image.view.DragSortListView;

import java.util.Collections;

final class DropAnimationListener extends AnimatorListenerAdapter {
	final DragSortController controller;
	/**
	 * Row height measured before this listener's animation started.
	 */
	private final int itemHeight;

	DropAnimationListener(final DragSortController dragSortController, final int originalHeight) {
		controller = dragSortController;
		itemHeight = originalHeight;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		controller.pendingAnimations--;
		if (controller.pendingAnimations == 0) {
			// Descending order from PositionedView.compareTo, e.g. positions 3 and 7 become 7, 3.
			Collections.sort(controller.animatingViews);
			int[] dropPositions = new int[controller.animatingViews.size()];
			for (int i = controller.animatingViews.size() - 1; i >= 0; i--) {
				dropPositions[i] = controller.animatingViews.get(i).position;
			}
			final DragSortController.SwipeCallback swipeCallback = controller.swipeCallback;
			final DragSortListView listView = controller.listView2;
			for (DragSortController.PositionedView pos : controller.animatingViews) {
				ViewHelper.setAlpha(pos.view, 1.0F);
				ViewHelper.setTranslationX(pos.view, 0.0F);
				final ViewGroup.LayoutParams lp = pos.view.getLayoutParams();
				// Every collected row receives this listener's height, which was measured for the
				// row whose animation ended last.
				lp.height = itemHeight;
				pos.view.setLayoutParams(lp);
			}
			controller.animatingViews.clear();
		}
	}
}
