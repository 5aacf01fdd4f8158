/*
 * Callback that receives a CancelOrderResponse; ListenerRegistry.dispatchAccount calls it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.CancelOrderResponse;

public abstract interface AccountListener {

	public abstract void onAccount(CancelOrderResponse msg);
	
}
