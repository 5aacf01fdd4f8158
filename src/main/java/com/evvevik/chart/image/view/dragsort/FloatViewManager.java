/*
 * Snapshots a visible list row into a bitmap and shows it in an ImageView that can float over the
 * list while the row is dragged, then frees the snapshot. createFloatView and destroyFloatView
 * work as a pair. The second recycles the bitmap that the first stored, so it must follow a call
 * that returned a view.
 */
package com.evvevik.chart.image.view.dragsort;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class FloatViewManager {
    private Bitmap bitmap;
    private ImageView overlay;
    /**
     * Opaque black in ARGB, drawn behind the snapshot until setBackgroundColor changes it.
     */
    private int backgroundColor = -16777216;
    private ListView listView;

    public FloatViewManager(ListView listView) {
        this.listView = listView;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public final View createFloatView(int position) {
        // Turns the adapter position into a child index, e.g. 1 header, first visible position 3
        // and position 5 give child 1+5-3=3. A row scrolled off screen gives null.
        View itemView = this.listView.getChildAt(this.listView.getHeaderViewsCount() + position - this.listView.getFirstVisiblePosition());
        ImageView result;
        if(itemView == null) {
            result = null;
        } else {
            itemView.setPressed(false);
            itemView.setDrawingCacheEnabled(true);
            this.bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
            itemView.setDrawingCacheEnabled(false);
            // The overlay ImageView is made once and reused, so each call restyles and refills the
            // same view.
            if(this.overlay == null) {
                this.overlay = new ImageView(this.listView.getContext());
            }

            this.overlay.setBackgroundColor(this.backgroundColor);
            this.overlay.setPadding(0, 0, 0, 0);
            this.overlay.setImageBitmap(this.bitmap);
            this.overlay.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));
            result = this.overlay;
        }

        return result;
    }

    public void moveFloatView(Point point) {
    }

    public final void destroyFloatView(View view) {
        ((ImageView)view).setImageDrawable(null);
        this.bitmap.recycle();
        this.bitmap = null;
    }
}
