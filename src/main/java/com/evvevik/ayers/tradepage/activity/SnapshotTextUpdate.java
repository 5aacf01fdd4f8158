/*
 * Fills the snapshot page's three text views from a quote snapshot: detailText gets an amount
 * label, priceText gets the amount and statusText gets the quote. Which label and amount appear
 * depends on hasQuote and showAmount. With a quote, it also depends on the MT_CCOG and
 * MT_CIIS_6_ST entries of MarketCodeRegistry's other codes. Without a quote, it depends on the
 * MT_SNAPSHOT_BMP session permission. The task writes Android views, so it has to run on the UI
 * thread.
 */
package com.evvevik.ayers.tradepage.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;

final class SnapshotTextUpdate implements Runnable {
	SnapshotTextUpdate(AyersSnapshotTradePage snapshotTradePage, final boolean hasQuote, final String quote, final boolean showAmount, final long amount) {
		page = snapshotTradePage;
		this.hasQuote = hasQuote;
		this.quoteText = quote;
		this.showAmount = showAmount;
		this.amount = amount;
	}
	
	@Override
	public final void run(){
        // A null quoteText clears all three views in both the hasQuote and the no-quote branch,
        // whatever showAmount says.
        if ( hasQuote == true ) {
        	// has quote;
        	if ( quoteText != null ) {
        		//the value is valid
        		if ( showAmount ) {
        			// With MT_CCOG the label is blanked, and the amount line below clears
        			// priceText instead of writing the amount.
        			if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
        				page.detailText.setText("");
        			else
        			page.detailText.setText(page.getResources().getText(R.string.amountAvailableLabel));
        			// The amount is written only when neither MT_CCOG nor MT_CIIS_6_ST is present;
        			// otherwise priceText is cleared.
        			if (!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
	    			{
	    			// Example: showAmount true, neither code present and amount 5000 give
	    			// priceText = the amountPrefix text followed by 5000.
	    			if(!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
	    			page.priceText.setText(page.getText(R.string.amountPrefix).toString()+amount);
	    			else
	    			page.priceText.setText("");
	    			}
	    			else
	    			page.priceText.setText("");
        		} else {
        			// Without an amount, priceText is always blank; only the detailText label
        			// depends on MT_CCOG.
        			if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
        				page.detailText.setText("");
        			else
        			page.detailText.setText(page.getResources().getText(R.string.amountUnavailableLabel));
        			page.priceText.setText("");
        		}
        		// Any non-null quoteText ends up as quotePrefix plus the text, regardless of the
        		// amount branches above.
        		page.statusText.setText(page.getText(R.string.quotePrefix) + quoteText);
        	} else {
        		//the value is invalid
        		page.detailText.setText("");
        		page.priceText.setText("");
        		page.statusText.setText("");
        	}
        } else {
        	// no quote
        	if ( quoteText != null ) {
        		// With MT_SNAPSHOT_BMP the amount is never written; showAmount only chooses
        		// between the BMP available label and the unavailable label.
        		if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")){
        			if ( showAmount ) {
		   				page.detailText.setText(page.getResources().getText(R.string.bmpAmountAvailableLabel));
		   				page.priceText.setText("");
        			} else {
		   				page.detailText.setText(page.getResources().getText(R.string.amountUnavailableLabel));
		   				page.priceText.setText("");
        			}
        		}
        		else{
        			// This branch ignores the market codes, so the amount is shown whenever
        			// showAmount is true.
        			if ( showAmount ) {
        				page.detailText.setText(page.getResources().getText(R.string.amountAvailableLabel));
        			page.priceText.setText(page.getText(R.string.amountPrefix).toString()+amount);
        			} else {
        				page.detailText.setText(page.getResources().getText(R.string.amountUnavailableLabel));
        				page.priceText.setText("");
        			}
        		}
        		page.statusText.setText(page.getText(R.string.quotePrefix) + quoteText);
        	} else {
        		page.detailText.setText("");
        		page.priceText.setText("");
        		page.statusText.setText("");
        	}
        }
	}
	
	private final boolean hasQuote;
	private final String quoteText;
	private final boolean showAmount;
	private final long amount;
	final AyersSnapshotTradePage page;
}
