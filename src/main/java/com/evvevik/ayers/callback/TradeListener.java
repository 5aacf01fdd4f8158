/*
 * Callback that receives an OrderXmlHandler; ListenerRegistry.dispatchTrade calls its onTrade.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.OrderXmlHandler;

public abstract interface TradeListener {

	public abstract void onTrade(OrderXmlHandler msg);
	
}
