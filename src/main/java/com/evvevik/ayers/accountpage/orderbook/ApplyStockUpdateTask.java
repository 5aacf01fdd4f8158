/*
 * Applies one order-queue reply to an OrderBookPanel when run: a buy-side queue goes to updateBid,
 * and any other queue goes to updateAsk.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.market.response.OrderQueueResponse;

final class ApplyStockUpdateTask implements Runnable
{
	final OrderBookPanel panel;
	
	private final OrderQueueResponse queue;
	
	ApplyStockUpdateTask(final OrderBookPanel panel, final OrderQueueResponse queue)
	{
		this.panel = panel;
		
		this.queue = queue;
	}
	
	@Override
	public final void run()
	{
		if( this.queue.isBuySide() )
		{
			this.panel.updateBid(this.queue);
		}
		else
		{
			this.panel.updateAsk(this.queue);
		}
	}
}
