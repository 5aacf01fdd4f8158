/*
 * Callback that MessageDispatcher.dispatchExecution invokes with a StockRatios message.
 */
package com.evvevik.callback;

import com.evvevik.market.response.StockRatios;

public interface ExecutionListener {
	public void onExecution(StockRatios response);
}
