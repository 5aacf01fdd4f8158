package com.evvevik.chart.image.view.dragsort;

import android.view.View;
import android.view.ViewGroup;

import com.a.a.k;

final class HeightUpdater implements k.b {
    final DragSortController owner;
    private final ViewGroup.LayoutParams params;
    private final View view;

    HeightUpdater(DragSortController owner, ViewGroup.LayoutParams params, View view) {
        this.owner = owner;
        this.params = params;
        this.view = view;
    }

    @Override
    public final void a(k animator) {
        // The animator's value must be an Integer. Changing the params alone does not relayout the
        // view, so setLayoutParams reapplies them.
        this.params.height =  (Integer) animator.d();
        this.view.setLayoutParams(this.params);
    }
}
