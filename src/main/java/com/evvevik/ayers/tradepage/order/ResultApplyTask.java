/*
 * Updates the panel's last price from a quote response, then refreshes the change label, so the
 * label update always follows the price update.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.market.response.QuoteResponse;

/**
 * Applies a quote response and refreshes the change label
 */
final class ResultApplyTask implements Runnable {
    private final QuoteResponse result;
    final OrderEntryPanel2 owner;

    ResultApplyTask(OrderEntryPanel2 owner, QuoteResponse result) {
        this.owner = owner;
        this.result = result;
    }

    public final void run() {
        this.owner.updateLastPrice(this.result);
        this.owner.updateChangeLabel();
    }
}
