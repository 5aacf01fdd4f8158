/*
 * Its only work is asking the panel to refresh its change label.
 */
package com.evvevik.ayers.tradepage.order;

/**
 * View refresh task
 */
final class ViewRefreshTask implements Runnable {
    final OrderEntryPanel2 owner;

    ViewRefreshTask(OrderEntryPanel2 owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.updateChangeLabel();
    }
}
