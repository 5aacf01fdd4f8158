/*
 * Resets the activity's quote state first, then loads quote data with only the fourth of four
 * flags set.
 */
package com.evvevik.gui.streamer.quote.activity;

final class ResetQuoteRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ResetQuoteRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.resetQuoteState(target);
        StreamingQuotePageActivity.loadQuoteData(target, false, false, false, true);
    }
}
