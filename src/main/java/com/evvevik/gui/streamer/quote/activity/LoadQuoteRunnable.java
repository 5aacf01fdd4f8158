/*
 * Opens the tab page for the reference code of the activity's current stock info. The code is read
 * when the task runs, not when it is posted.
 */
package com.evvevik.gui.streamer.quote.activity;

final class LoadQuoteRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    LoadQuoteRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.openTabPage(target, target.stockInfo.getRefCode());
    }
}
