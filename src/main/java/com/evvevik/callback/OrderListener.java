/*
 * Callback that MessageDispatcher.dispatchCancel invokes through onOrder.
 */
package com.evvevik.callback;

import com.evvevik.market.response.ReferenceDataResponse;

public interface OrderListener {
	public void onOrder(ReferenceDataResponse response);
}
