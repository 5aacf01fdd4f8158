/*
 * Runnable that builds a TradeInfoDialog from the activity, the PlaceOrderResponse and the
 * RefreshListener given to the constructor, and shows it. Android requires dialogs to be shown
 * from the UI thread, so the task has to run there.
 */
package com.evvevik.ayers.tradepage.activity;

import android.app.Activity;

import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.tradepage.callbacks.RefreshListener;
import com.evvevik.ayers.tradepage.dialog.TradeInfoDialog;

final class StreamingDialogTask implements Runnable {
	StreamingDialogTask(AyersStreamingTradePage streamingTradePage, final Activity activity, final PlaceOrderResponse priceInfo, final RefreshListener l) {
		page = streamingTradePage;
		this.activity = activity;
		this.priceInfo = priceInfo;
		listener = l;
	}
	
	@Override
	public final void run(){
		TradeInfoDialog tid = new TradeInfoDialog(activity, priceInfo, listener);
		tid.show();
	}
	
	private final PlaceOrderResponse priceInfo;
	private final RefreshListener listener;
	private final Activity activity;
	final AyersStreamingTradePage page;
}
