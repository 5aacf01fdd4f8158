/*
 * Callback that both MessageDispatcher order dispatchers invoke with a QuoteResponse.
 */
package com.evvevik.callback;

import com.evvevik.market.response.QuoteResponse;

public interface ResultListener {
	public void onExchange(QuoteResponse response);
}
