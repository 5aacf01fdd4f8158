package com.evvevik.chart.image.view.dragsort;

import android.view.View;
import android.view.ViewGroup;

import com.a.a.k;

/**
 * Runs when a row's dismiss animation ends and queues that row for the follow-up animation.
 */
final class RemoveAnimationListener extends com.a.a.b {
	final DragSortController controller;
	private final int position;
	private final View view;

	RemoveAnimationListener(final DragSortController dragSortController, final int position, final View view) {
		controller = dragSortController;
		this.position = position;
		this.view = view;
	}

	@Override
	public final void a(com.a.a.a animation) {
		// positionStates must be non-null here. A true entry uses the range from the row height to
		// 1 with DropAnimationListener. A missing or false entry uses a constant range with
		// AnimationFinisher.
		if (controller.positionStates.get(position) != null
				&& controller.positionStates.get(position)) {
			final ViewGroup.LayoutParams lp = view
					.getLayoutParams();
			final int originalHeight = view.getHeight();
			k animator = k
					.a(new int[] {originalHeight, 1})
					.a(controller.animationDuration);
			animator.a(new DropAnimationListener(controller, originalHeight));

			animator.a(new HeightUpdater(controller, lp, view));
			// Rows stay collected until the last pending dismiss finishes.
			controller.animatingViews.add(controller.new PositionedView(position, view));
			animator.a();
		} else {
			final ViewGroup.LayoutParams lp = view
					.getLayoutParams();
			final int originalHeight = view.getHeight();
			k animator = k
					.a(new int[] {originalHeight, originalHeight})
					.a(controller.animationDuration);
			animator.a(new AnimationFinisher(controller, originalHeight));
			animator.a(new LayoutHeightUpdater(controller, lp, view));
			controller.animatingViews.add(controller.new PositionedView(position, view));
			animator.a();
		}

	}

}
