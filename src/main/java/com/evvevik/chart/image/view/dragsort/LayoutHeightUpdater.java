/*
 * Drives a view's height from a ValueAnimator. On every frame the animated value is cast to
 * Integer, stored as the height of the held layout params and set back on the view, which triggers
 * a new layout pass.
 */
package com.evvevik.chart.image.view.dragsort;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

final class LayoutHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    final DragSortController owner;
    private final ViewGroup.LayoutParams params;
    private final View view;

    LayoutHeightUpdater(DragSortController owner, ViewGroup.LayoutParams params, View view) {
        this.owner = owner;
        this.params = params;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.params.height = (Integer) animator.getAnimatedValue();
        this.view.setLayoutParams(this.params);
    }
}
