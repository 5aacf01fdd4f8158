/*
 * Runnable that rebuilds its PriceListTab's rows for SH-A and then picks a refresh mode from the
 * other codes held by MarketCodeRegistry.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.f.manager.MarketCodeRegistry;

final class MarketModeRunnable implements Runnable
{
	final PriceListTab owner;
	
	MarketModeRunnable(PriceListTab priceListTab)
	{
		this.owner = priceListTab;
	}

	@Override
	public final void run()
	{
		this.owner.buildRows("SH-A");
        // MT_CCOG or MT_CIIS_6_ST starts polling; failing both, MT_CIIS_6_SS or MT_CIIS_6_DL
        // triggers one immediate refresh; with none of the four nothing more happens.
        if (!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") && !MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
        {
        	if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_SS") || MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_DL"))
        	{
        		this.owner.refreshNow();
        	}
        } else {
    		this.owner.startPolling();
    	}
	}
}
