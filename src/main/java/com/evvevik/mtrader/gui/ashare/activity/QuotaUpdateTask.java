/*
 * Runs on the UI thread through the activity's handler and writes the quote's turnover text and
 * ratio percent into the daily and remaining quota fields.
 */
package com.evvevik.mtrader.gui.ashare.activity;

import com.evvevik.quote.xml.StockQuoteXmlHandler;

final class QuotaUpdateTask implements Runnable {

	final AShareQuoteMainActivity activity;
	private final StockQuoteXmlHandler quota;

	QuotaUpdateTask(AShareQuoteMainActivity aShareQuoteMainActivity, StockQuoteXmlHandler aQuota) {
		activity = aShareQuoteMainActivity;
		quota = aQuota;
	}

	@Override
	public final void run() {
		activity.dailyQuotaText.setText(quota.getTurnoverText());
		activity.remainingQuotaText.setText(quota.getRatioPercent());
	}
}
