/*
 * Runs when a dismiss slide ends and starts a second animation, lasting animationDuration, on the
 * row, adding the row to animatingViews. A true positionStates entry for the position collapses
 * the height to 1 and leaves the finish to DropAnimationListener. Otherwise the height animator
 * keeps the current height and AnimationFinisher runs at its end.
 */
package com.evvevik.chart.image.view.dragsort;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

final class RemoveAnimationListener extends AnimatorListenerAdapter {
	final DragSortController controller;
	private final int position;
	private final View view;

	RemoveAnimationListener(final DragSortController dragSortController, final int position, final View view) {
		controller = dragSortController;
		this.position = position;
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// The null check comes first so a missing entry counts as false instead of unboxing null.
		if (controller.positionStates.get(position) != null
				&& controller.positionStates.get(position)) {
			final ViewGroup.LayoutParams lp = view
					.getLayoutParams();
			final int originalHeight = view.getHeight();
			// Height runs from its measured value down to 1 pixel; each frame goes to
			// HeightUpdater with the row's layout params.
			ValueAnimator animator = ValueAnimator
					.ofInt(new int[] {originalHeight, 1})
					.setDuration(controller.animationDuration);
			animator.addListener(new DropAnimationListener(controller, originalHeight));

			animator.addUpdateListener(new HeightUpdater(controller, lp, view));
			controller.animatingViews.add(controller.new PositionedView(position, view));
			animator.start();
		} else {
			final ViewGroup.LayoutParams lp = view
					.getLayoutParams();
			final int originalHeight = view.getHeight();
			// Start and end are equal, so the height stays the same and the animator only spans
			// animationDuration before AnimationFinisher is called.
			ValueAnimator animator = ValueAnimator
					.ofInt(new int[] {originalHeight, originalHeight})
					.setDuration(controller.animationDuration);
			animator.addListener(new AnimationFinisher(controller, originalHeight));
			animator.addUpdateListener(new LayoutHeightUpdater(controller, lp, view));
			controller.animatingViews.add(controller.new PositionedView(position, view));
			animator.start();
		}

	}

}
