/*
 * Runnable posted to the HoldingsTab Handler so that renderRows redraws the table on that thread.
 */
package com.evvevik.ayers.accountpage.orderbook;

final class RefreshTask3 implements Runnable
{
	final HoldingsTab owner;
	
    RefreshTask3(final HoldingsTab owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.renderRows();
	}
}
