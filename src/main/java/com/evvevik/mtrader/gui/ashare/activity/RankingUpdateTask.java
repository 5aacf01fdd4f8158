/*
 * Posted on the handler by onEvent, so the ranking controller fills its sectors from the parsed
 * list on the UI thread.
 */
package com.evvevik.mtrader.gui.ashare.activity;

import com.evvevik.quote.xml.StockListParser;

final class RankingUpdateTask implements Runnable {

	final AShareQuoteMainActivity activity;
	private final StockListParser rankingData;

	RankingUpdateTask(AShareQuoteMainActivity aShareQuoteMainActivity, StockListParser aRankingData) {
		activity = aShareQuoteMainActivity;
		rankingData = aRankingData;
	}

	@Override
	public final void run() {
		activity.rankingTabController.populateSectors(rankingData);
	}
}
