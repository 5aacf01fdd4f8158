/*
 * Runnable that makes an AccountSummaryTab update its values when run.
 */
package com.evvevik.ayers.accountpage.orderbook;

final class RefreshTask2 implements Runnable
{
	final AccountSummaryTab tab;
	
	RefreshTask2(final AccountSummaryTab tab)
	{
		this.tab = tab; 
	}
	
	@Override
	public final void run()
	{
		this.tab.updateValues();
	}
}
