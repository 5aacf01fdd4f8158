/*
 * Blanks the main tab activity's HSI price, change and volume texts, along with the futures and
 * HSCEI price and change texts.
 */
package com.evvevik.mtrader.gui.streamer.activity;

final class ClearFieldsRunnable implements Runnable {
	
	final MainTabActivity activity;

	ClearFieldsRunnable(final MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Each view is null-checked, so a view the activity has not assigned is skipped rather
		// than throwing.
		if (activity.hsiPriceView != null) {
			activity.hsiPriceView.setText("");
		}
		if (activity.hsiChangeView != null) {
			activity.hsiChangeView.setText("");
		}
		if (activity.hsiVolumeView != null) {
			activity.hsiVolumeView.setText("");
		}
		if (activity.futuresPriceView != null) {
			activity.futuresPriceView.setText("");
		}
		if (activity.futuresChangeView != null) {
			activity.futuresChangeView.setText("");
		}
		if (activity.hsceiPriceView != null) {
			activity.hsceiPriceView.setText("");
		}
		if (activity.hsceiChangeView != null) {
			activity.hsceiChangeView.setText("");
		}
	}
}
