/*
 * Applies a code chosen in the web page. It first clicks the quote radio button, which switches to
 * the quote tab and clears it if another tab was open, then submits the code, so the clearing
 * cannot wipe it.
 */
package com.evvevik.mtrader.gui.ashare.activity;

final class SetStockCodeTask implements Runnable {

	final AShareQuoteMainActivity activity;
	private final String stockCode;

	SetStockCodeTask(AShareQuoteMainActivity aShareQuoteMainActivity, String aStockCode) {
		activity = aShareQuoteMainActivity;
		stockCode = aStockCode;
	}

	@Override
	public final void run() {
		activity.quoteRadioButton.performClick();
		activity.quoteTabController.submitSymbol(stockCode);
	}
}
