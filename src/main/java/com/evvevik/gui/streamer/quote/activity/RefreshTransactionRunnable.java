/*
 * When run, asks the activity's static helper to refresh transactions for the stored activity. It
 * carries no data besides that reference.
 */
package com.evvevik.gui.streamer.quote.activity;

final class RefreshTransactionRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    RefreshTransactionRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.refreshTransactions(target);
    }
}
