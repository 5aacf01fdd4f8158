/*
 * When run, renders the ask broker list on the activity. It holds nothing but the activity
 * reference.
 */
package com.evvevik.gui.streamer.quote.activity;

final class StopLoadRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    StopLoadRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        target.renderAskBroker();
    }
}
