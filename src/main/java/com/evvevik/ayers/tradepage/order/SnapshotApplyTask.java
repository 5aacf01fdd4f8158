/*
 * Looks up the name for the panel's current stock code in a reference data response and passes it
 * to the panel's setStockCode.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.market.response.ReferenceDataResponse;

/**
 * Applies the stock name from a reference data response
 */
final class SnapshotApplyTask implements Runnable {
    private final ReferenceDataResponse result;
    final OrderEntryPanel2 owner;

    SnapshotApplyTask(OrderEntryPanel2 owner, ReferenceDataResponse result) {
        this.owner = owner;
        this.result = result;
    }

    public final void run() {
        this.owner.setStockCode(this.result.getStockName(this.owner.stockCode));
    }
}
