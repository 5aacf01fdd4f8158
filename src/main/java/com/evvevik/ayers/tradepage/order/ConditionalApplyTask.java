/*
 * Routes one order queue response to the owning panel. Buy-side responses update the bid price and
 * all others update the ask price, so each run touches only one side.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.market.response.OrderQueueResponse;

/**
 * Applies a buy or sell queue response
 */
final class ConditionalApplyTask implements Runnable {
    private final OrderQueueResponse result;
    final OrderEntryPanel2 owner;

    ConditionalApplyTask(OrderEntryPanel2 owner, OrderQueueResponse result) {
        this.owner = owner;
        this.result = result;
    }

    public final void run() {
        if (this.result.isBuySide()) {
            this.owner.updateBidPrice(this.result);
        } else {
            this.owner.updateAskPrice(this.result);
        }
    }
}
