/*
 * Resets the page display: it clears the stock labels, then all views, then resets depth paging,
 * in that order.
 */
package com.evvevik.gui.streamer.quote.activity;

final class ReloadRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ReloadRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        target.clearStockLabels();
        target.clearAllViews();
        target.resetDepthPaging();
    }
}
