/*
 * Callback that MessageDispatcher.dispatchQuote invokes with an OrderQueueResponse.
 */
package com.evvevik.callback;

import com.evvevik.market.response.OrderQueueResponse;

public interface QuoteListener {
	public void onQuote(OrderQueueResponse response);
}
