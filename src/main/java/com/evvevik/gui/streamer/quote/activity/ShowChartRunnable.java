/*
 * Shows a loaded chart: it toasts a notice, replaces the chart view's background with the given
 * bitmap, scales it to fit centred, refreshes the drawable state and enables the view.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Toast;

final class ShowChartRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final BitmapDrawable chart;

    ShowChartRunnable(StreamingQuotePageActivity parent, BitmapDrawable chart) {
        target = parent;
        this.chart = chart;
    }

    @Override
    public final void run() {
        Toast.makeText(target.getApplicationContext(), target.getString(R.string.chart_loaded), Toast.LENGTH_LONG).show();
        // The old background's callback is cleared before it is replaced, so the detached drawable
        // no longer refers back to the view.
        target.chartView.getBackground().setCallback(null);
        target.chartView.setBackgroundDrawable(chart);
        target.chartView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        target.chartView.refreshDrawableState();
        target.chartView.setEnabled(true);
    }
}
