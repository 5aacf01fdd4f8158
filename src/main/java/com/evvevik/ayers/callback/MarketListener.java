/*
 * Callback that receives a MarketResponse; ListenerRegistry.dispatchMarket calls it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.MarketResponse;

public abstract interface MarketListener {

	public abstract void onMarket(MarketResponse msg);
	
}
