/*
 * Opens the tab page for the reference code carried by the warrant detail given at construction.
 * The code comes from that message, not from the activity's stock info.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.market.response.WarrantDetail;

final class PublishQuoteRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final WarrantDetail message;

    PublishQuoteRunnable(StreamingQuotePageActivity parent, WarrantDetail d) {
        target = parent;
        message = d;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.openTabPage(target, message.getRefCode());
    }
}
