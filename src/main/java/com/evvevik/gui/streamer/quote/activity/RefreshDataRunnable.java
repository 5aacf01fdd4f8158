/*
 * Delegates to the activity's static transaction refresh for the activity it was built with. It
 * holds no other state.
 */
package com.evvevik.gui.streamer.quote.activity;

final class RefreshDataRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    RefreshDataRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.refreshTransactions(target);
    }
}
