/*
 * Relays each data change or invalidation it observes to the held DragSortAdapter by calling the
 * matching notify method, one call per event.
 */
package com.evvevik.chart.image.view;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

    final DragSortListView.DragSortAdapter adapter;
    AdapterObserver(DragSortListView.DragSortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.adapter.notifyDataSetInvalidated();
    }
}
