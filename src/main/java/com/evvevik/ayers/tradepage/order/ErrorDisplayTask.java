/*
 * Handles an invalid stock code on the panel. It resets the form, tells the trade callback to
 * clear, then shows the invalid-stock-code toast through the panel's activity.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Resets the form and shows the invalid stock message
 */
final class ErrorDisplayTask implements Runnable {
    final OrderEntryPanel2 owner;

    ErrorDisplayTask(OrderEntryPanel2 owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.resetForm();
        this.owner.tradeCallback.onClear();
        AndroidHelper.showToast(this.owner.activity, this.owner.activity.getText(R.string.invalidStockCode).toString());
    }
}
