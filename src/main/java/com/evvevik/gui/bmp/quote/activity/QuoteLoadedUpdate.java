/*
 * Fills the quote page with a loaded quote and its account session on the main thread. It sets the
 * trading label, shows the panel and title, stores both objects on the activity, refreshes each
 * section, then reports the request finished.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.View;

import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;

final class QuoteLoadedUpdate implements Runnable {
	final BMPQuotePageActivity activity;
	
	private final AccountSession detail;
	private final SecurityInfo quote;

	QuoteLoadedUpdate(BMPQuotePageActivity activity, AccountSession detail, SecurityInfo quote) {
		this.activity = activity;
		this.detail = detail;
		this.quote = quote;
	}
	
	public final void run() {
		if (detail.isTradingEnabled()) {
			activity.tradeModeText.setText(R.string.tradingEnabledLabel);
		} else {
			activity.tradeModeText.setText(R.string.tradingDisabledLabel);
		}
		activity.quotePanel.setVisibility(View.VISIBLE);
		if (activity.titleText != null) {
			activity.titleText.setText(activity.stockTitle);
		}
		// Stored before the section updates run, so any of them reading these fields see the new
		// values.
		activity.currentQuote = quote;
		activity.accountSession = detail;

		activity.updateQuoteHeader(quote);
		
		activity.updateQuoteDetails(quote);
		activity.updateTradeActions(detail.isTradingEnabled(), quote);
		activity.updateQuoteStatistics(quote);
		activity.updateQuoteChart(quote);
		activity.updateQuoteLinks(quote);
		
		// The indicator is only shown here, never hidden, so an inactive quote keeps its old
		// visibility.
		if (quote.isActive())
			if (activity.activeIndicator != null)
				activity.activeIndicator.setVisibility(View.VISIBLE);
		
		BMPQuotePageActivity.onQuoteRequestFinished();
	}
}
