/*
 * Clears the displayed quote when run. It then reloads quote data with only the third flag set,
 * and finally refreshes the queue views with only their second flag set.
 */
package com.evvevik.gui.streamer.quote.activity;

final class ClearQuoteRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ClearQuoteRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.clearQuote(target);
        StreamingQuotePageActivity.loadQuoteData(target, false, false, true, false);
        target.refreshQueueViews(false, true, false);
    }
}
