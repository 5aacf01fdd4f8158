/*
 * Passes touch events to a GestureDetector, but only those from the one view it was built with.
 */
package com.evvevik.gui.snapshot.quote.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class SwipeTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector = null;
    private View targetView = null;

    public SwipeTouchListener(View view, GestureDetector gestureDetector) {
        this.targetView = view;
        this.gestureDetector = gestureDetector;
    }

    /**
     * Short-circuits, so events from any other view never reach the detector; returns true only
     * when the detector consumed the event.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return view == this.targetView && this.gestureDetector.onTouchEvent(motionEvent);
    }
}
