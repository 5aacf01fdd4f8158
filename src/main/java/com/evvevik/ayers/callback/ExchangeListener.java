/*
 * Callback that receives an OrderRecoveryNotificationResponse; ListenerRegistry.dispatchExchange
 * calls it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.e.order.OrderRecoveryNotificationResponse;

public abstract interface ExchangeListener {

	public abstract void onExchange(OrderRecoveryNotificationResponse msg);
	
}
