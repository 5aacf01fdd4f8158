/*
 * Callback that receives an ErrorMessage; ListenerRegistry.dispatchError calls its onOrder.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.ErrorMessage;

public abstract interface OrderListener {

	public abstract void onOrder(ErrorMessage msg);
	
}
