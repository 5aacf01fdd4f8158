/*
 * Triggers the activity's static price update for the stored activity when run, with no other
 * state.
 */
package com.evvevik.gui.streamer.quote.activity;

final class UpdatePriceRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    UpdatePriceRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.updatePrice(target);
    }
}
