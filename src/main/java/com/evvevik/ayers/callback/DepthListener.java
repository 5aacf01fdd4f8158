/*
 * Callback that receives an UpdateOrderResponse; ListenerRegistry.dispatchDepth calls it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.UpdateOrderResponse;

public abstract interface DepthListener {

	public abstract void onDepth(UpdateOrderResponse msg);
	
}
