package com.evvevik.ayers.tradepage.order;

/**
 * Reapplies the tick size unless a copied order is being restored
 */
final class PendingRefreshTask implements Runnable {
    final OrderEntryPanel2 owner;

    PendingRefreshTask(OrderEntryPanel2 owner) {
        this.owner = owner;
    }

    public final void run() {
        // Skipped only while a copy is restored with a selected quantity of zero or more.
        if (!this.owner.restoringCopy || this.owner.getSelectedQuantity() < 0) {
            this.owner.buildQuantityLadder(this.owner.tickSize);
        }
    }
}
