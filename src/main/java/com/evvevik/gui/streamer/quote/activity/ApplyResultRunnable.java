/*
 * Applies an order-queue response when run. It refreshes the broker side matching the response's
 * buy-side flag, then redraws the queue views with only the third of three flags set.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.market.response.OrderQueueResponse;

final class ApplyResultRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final OrderQueueResponse message;

    ApplyResultRunnable(StreamingQuotePageActivity parent, OrderQueueResponse d) {
        target = parent;
        message = d;
    }

    @Override
    public final void run() {
        StreamingQuotePageActivity.refreshBrokerSide(target, message.isBuySide());
        target.refreshQueueViews(false, false, true);

    }
}
