/*
 * Callback that MessageDispatcher.dispatchDepth broadcasts MarketResetResponse messages to.
 */
package com.evvevik.callback;

import com.evvevik.market.response.MarketResetResponse;

public interface DepthListener {
	public void onDepth(MarketResetResponse response);
}
