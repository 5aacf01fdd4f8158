/*
 * Multiplies the given value by the list's scaleFactor, read on each call; for example, 40 with a
 * factor of 0.5 gives 20.
 */
package com.evvevik.chart.image.view;

final class ScaleMapper implements DragSortListView.FloatScaler {

    final DragSortListView listView;

    ScaleMapper(DragSortListView listView) {
        this.listView = listView;
    }

    @Override
    public final float scale(float value) {
        return listView.scaleFactor * value;
    }
}
