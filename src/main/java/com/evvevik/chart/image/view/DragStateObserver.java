/*
 * Watches the list's adapter data and cancels the current drag on any change or invalidation while
 * the list's dragState field equals 4; in any other state the events are ignored.
 */
package com.evvevik.chart.image.view;

import android.database.DataSetObserver;

final class DragStateObserver extends DataSetObserver {

    final DragSortListView listView;
    DragStateObserver(DragSortListView listView) { this.listView = listView; }

    @Override
    public final void onChanged() {
        if (listView.dragState == 4)
        {
            listView.cancelDrag();
        }
    }

    @Override
    public final void onInvalidated() {
        if (listView.dragState == 4)
        {
            listView.cancelDrag();
        }
    }
}
