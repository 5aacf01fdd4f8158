package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Iterator;

/**
 * Applies a batch of quotes to the owning tab as SH-A prices. The session and title change only if
 * at least one quote was applied.
 */
final class QuoteUpdater implements Runnable 
{
	final PriceListTab owner;
	private final AccountSession quotes;
	
	QuoteUpdater(PriceListTab priceListTab, AccountSession accountSession) 
	{
		this.owner = priceListTab;
		this.quotes = accountSession;
	}

	@Override
	public final void run() 
	{
				
		SecurityInfo security;
		boolean updated = false;		
		
		Iterator<String> codes = quotes.getQuotes().keySet().iterator();
		// Rows are rebuilt for SH-A before the loop, so every price below is written into the new
		// rows.
		this.owner.buildRows("SH-A");
		while (codes.hasNext()) 
		{
			String code = codes.next();
			security = quotes.getQuotes().get(code);
			// A quote is used only if its code is one the tab tracks and is a non-empty numeric
			// string, because the next line parses the code as an Integer.
			if( security != null && this.owner.codes.contains(security.getCode()) && security.getCode() != null && security.getCode().length() > 0 && AndroidHelper.isNumeric(security.getCode())) {
				// The code is the key into detailByCode, while updatePrice gets the map key
				// instead. Leading zeros are lost, e.g. "00700" becomes 700.
				Integer stockCode = Integer.valueOf(security.getCode());
				this.owner.detailByCode.put(stockCode, security);
				// Integer.valueOf throws NumberFormatException if the map key is not numeric, and
				// nothing here catches it.
				this.owner.updatePrice(Integer.valueOf(code), security.getLastPrice(), false, "SH-A");
				updated = true;
			}
		}
		
		// If no quote matched, the previous session and title stay as they were.
		if (updated)
		{
			this.owner.session = quotes;						
			((TextView) this.owner.contentView.findViewById(R.id.titleText)).setText(this.owner.activity.getText(R.string.titlePrefix) + quotes.getTitle());
		}
		// The dialog is dismissed whether or not anything matched.
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

}
