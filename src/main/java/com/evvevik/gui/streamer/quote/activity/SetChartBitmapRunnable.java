/*
 * Applies a bitmap to the activity's chart image view through the shared helper when run.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.graphics.drawable.BitmapDrawable;

final class SetChartBitmapRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final Object message;

    SetChartBitmapRunnable(StreamingQuotePageActivity parent, Object data) {
        target = parent;
        this.message = data;
    }

    @Override
    public final void run() {
        // The payload is stored untyped and cast here; anything other than a BitmapDrawable fails
        // with ClassCastException at run time.
        BitmapDrawable d = (BitmapDrawable) message;
        StreamingQuotePageActivity.applyBitmap(d, target.chartImageView);
    }
}
