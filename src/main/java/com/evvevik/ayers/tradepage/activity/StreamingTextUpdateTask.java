/*
 * Fills the streaming page's three text views from a quote snapshot: statusText gets the amount
 * label, detailText gets the amount and priceText gets the quote. When hasQuote is true, the
 * MT_CCOG and MT_CIIS_6_ST entries of MarketCodeRegistry's other codes can blank the label or the
 * amount. The task writes Android views, so it has to run on the UI thread.
 */
package com.evvevik.ayers.tradepage.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.f.manager.MarketCodeRegistry;

final class StreamingTextUpdateTask implements Runnable {
	StreamingTextUpdateTask(AyersStreamingTradePage streamingTradePage, final boolean hasQuote, final String quote, final boolean showAmount, final long amount) {
		page = streamingTradePage;
		this.hasQuote = hasQuote;
		this.quoteText = quote;
		this.showAmount = showAmount;
		this.amount = amount;
	}
	
	@Override
	public final void run(){
		// A null quoteText clears all three views in either branch.
		if ( hasQuote == true ) {
        	// has quote;
			if(quoteText != null) {
        		// the value is valid
        		if ( showAmount ) {
        			// With MT_CCOG the label is blanked; the amount is written only when neither
        			// MT_CCOG nor MT_CIIS_6_ST is present, otherwise detailText is cleared.
        			if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
        				page.statusText.setText("");
        			else
        			page.statusText.setText(page.getResources().getText(R.string.amountAvailableLabel));
        			if (!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
        			{
        			if(!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
        			page.detailText.setText(page.getText(R.string.amountPrefix).toString()+amount);
        			else
        			page.detailText.setText("");
        			}
        			else
        			page.detailText.setText("");
        		} else {
        			// Without an amount, detailText is always blank; only the statusText label
        			// depends on MT_CCOG.
        			if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
        				page.statusText.setText("");
        			else
        			page.statusText.setText(page.getResources().getText(R.string.amountUnavailableLabel));
        			page.detailText.setText("");
        		}
        		// Every non-null quoteText is shown as quotePrefix plus the text, whatever the
        		// amount branch chose.
        		page.priceText.setText(page.getText(R.string.quotePrefix) + quoteText);
        	} else {
        		// the value is invalid
        		page.statusText.setText("");
        		page.detailText.setText("");
        		page.priceText.setText("");
        	}
        } else {
        	// no quote
        	if ( quoteText != null ) {
        		// No market-code checks here: showAmount alone decides. For example, amount 200
        		// shows the amountPrefix text followed by 200.
        		if ( showAmount ) {
        			page.statusText.setText(page.getResources().getText(R.string.amountAvailableLabel));
        			page.detailText.setText(page.getText(R.string.amountPrefix).toString()+amount);
        		}
        		else {
        			page.statusText.setText(page.getResources().getText(R.string.amountUnavailableLabel));
        			page.detailText.setText("");
        		}
        		page.priceText.setText(page.getText(R.string.quotePrefix) + quoteText);
        	} else {
        		page.statusText.setText("");
        		page.detailText.setText("");
        		page.priceText.setText("");
        	}
        }
	}
	
	private final boolean hasQuote;
	private final String quoteText;
	private final boolean showAmount;
	private final long amount;
	final AyersStreamingTradePage page;
}
