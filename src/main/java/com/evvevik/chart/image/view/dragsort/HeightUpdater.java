/*
 * On each frame of a ValueAnimator, copies the animated value into the held layout params' height
 * and reapplies them, so the view lays out at that height. The animator must produce Integer
 * values, such as from ofInt.
 */
package com.evvevik.chart.image.view.dragsort;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

final class HeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    final DragSortController owner;
    private final ViewGroup.LayoutParams params;
    private final View view;

    HeightUpdater(DragSortController owner, ViewGroup.LayoutParams params, View view) {
        this.owner = owner;
        this.params = params;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.params.height =  (Integer) animator.getAnimatedValue();
        this.view.setLayoutParams(this.params);
    }
}
