package com.evvevik.chart.image.view.dragsort;

import android.view.View;
import android.view.ViewGroup;

import com.a.a.k;

final class LayoutHeightUpdater implements k.b {
    final DragSortController owner;
    private final ViewGroup.LayoutParams params;
    private final View view;

    LayoutHeightUpdater(DragSortController owner, ViewGroup.LayoutParams params, View view) {
        this.owner = owner;
        this.params = params;
        this.view = view;
    }

    @Override
    public final void a(k animator) {
        // Each update must supply an Integer height. Reapplying the params is what makes the view
        // lay out again.
        this.params.height = (Integer) animator.d();
        this.view.setLayoutParams(this.params);
    }
}
