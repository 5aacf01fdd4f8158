/*
 * Resets the quote state, then loads quote data with only the first flag set, then refreshes the
 * queue views with only their first flag set.
 */
package com.evvevik.gui.streamer.quote.activity;

final class StartQuoteRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    StartQuoteRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.resetQuoteState(target);
        StreamingQuotePageActivity.loadQuoteData(target, true, false, false, false);
        target.refreshQueueViews(true, false, false);
    }
}
