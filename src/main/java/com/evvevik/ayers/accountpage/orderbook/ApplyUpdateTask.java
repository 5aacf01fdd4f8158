/*
 * Pushes one quote reply into an OrderBookPanel when run, updating its price first and then its
 * change display.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.market.response.QuoteResponse;

final class ApplyUpdateTask implements Runnable
{
	final OrderBookPanel panel;
	
	private final QuoteResponse quote;
	
	ApplyUpdateTask(final OrderBookPanel panel, final QuoteResponse quote)
	{
		this.panel = panel;
		
		this.quote = quote;
	}
	
	@Override
	public final void run()
	{
		this.panel.updatePrice(this.quote);
		
		this.panel.updateChange();
	}
}
