/*
 * Callback that receives a PlaceOrderResponse; ListenerRegistry.dispatchBalance calls it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.PlaceOrderResponse;

public abstract interface BalanceListener {

	public abstract void onBalance(PlaceOrderResponse msg);
	
}
