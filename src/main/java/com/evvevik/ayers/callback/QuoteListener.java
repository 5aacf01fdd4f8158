/*
 * Callback that receives an OrderListResponse; ListenerRegistry.dispatchQuote calls its onQuote.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.OrderListResponse;

public abstract interface QuoteListener {

	public abstract void onQuote(OrderListResponse msg);
	
}
