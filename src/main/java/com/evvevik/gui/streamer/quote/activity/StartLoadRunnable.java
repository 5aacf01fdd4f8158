/*
 * When run, renders the bid broker list on the activity. It carries no data of its own.
 */
package com.evvevik.gui.streamer.quote.activity;

final class StartLoadRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    StartLoadRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        target.renderBidBroker();
    }
}
