/*
 * Runnable that, when run, passes its captured activity and StockList to
 * BMPTabActivity.updateSnapshot.
 */
package com.evvevik.mtrader.gui.bmp.activity;

import com.evvevik.d.model.StockList;

final class BMPTabActivityTask implements Runnable {
	BMPTabActivityTask(BMPTabActivity activity, StockList item) {
		this.activity = activity;
		this.item = item;
	}

	final BMPTabActivity activity;
	private final StockList item;

	public final void run() {
		BMPTabActivity.updateSnapshot(activity, item);
	}
}
