/*
 * Callback that MessageDispatcher.dispatchTrade invokes with a BrokerQueueResponse message.
 */
package com.evvevik.callback;

import com.evvevik.market.response.BrokerQueueResponse;

public interface TradeListener {
	public void onTrade(BrokerQueueResponse response);
}
