/*
 * Runnable that AyersSnapshotTradePage.onBalance posts to its Handler. It captures the place-order
 * response, and when run it builds a TradeInfoDialog for the activity with that response and
 * refresh listener and shows it.
 */
package com.evvevik.ayers.tradepage.activity;

import android.app.Activity;

import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.tradepage.callbacks.RefreshListener;
import com.evvevik.ayers.tradepage.dialog.TradeInfoDialog;

final class PlaceOrderDialogTask implements Runnable {
	
    private final Activity activity;
    private final PlaceOrderResponse response;
    private final RefreshListener listener;
    final AyersSnapshotTradePage page;
    PlaceOrderDialogTask(AyersSnapshotTradePage page, Activity activity, final PlaceOrderResponse response, final RefreshListener listener) {
        this.page = page;
    	this.activity = activity;
        this.response = response;
        this.listener = listener;
    }

    @Override
    public final void run() {
    	// Each run builds and shows a new dialog.
    	final TradeInfoDialog dialog = new TradeInfoDialog(activity, response, listener);
        dialog.show();
    }
}
