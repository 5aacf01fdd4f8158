/*
 * In a fixed order, applies the activity's radio selection, then loads quote data with only the
 * second of four flags set, then loads the tabs.
 */
package com.evvevik.gui.streamer.quote.activity;

final class LoadTabRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    LoadTabRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        target.applyRadioSelection();
        StreamingQuotePageActivity.loadQuoteData(target, false, true, false, false);
        StreamingQuotePageActivity.loadTabs(target);
    }
}
