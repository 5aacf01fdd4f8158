/*
 * Runnable that asks an OrderBookPanel to update its change display.
 */
package com.evvevik.ayers.accountpage.orderbook;

final class RedrawTask implements Runnable
{
	final OrderBookPanel panel;
	
	RedrawTask(final OrderBookPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void run()
	{
		this.panel.updateChange();
	}
}
