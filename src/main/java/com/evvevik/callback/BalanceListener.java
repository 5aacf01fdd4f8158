/*
 * Callback that MessageDispatcher.dispatchBalance invokes with a PreviousClose message.
 */
package com.evvevik.callback;

import com.evvevik.market.response.PreviousClose;

public interface BalanceListener {
	public void onBalance(PreviousClose response);
}
