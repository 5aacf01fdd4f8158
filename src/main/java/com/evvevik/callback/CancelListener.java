/*
 * Callback that MessageDispatcher.dispatchCancelAck invokes with a ReferenceDataResponse.
 */
package com.evvevik.callback;

import com.evvevik.market.response.ReferenceDataResponse;

public interface CancelListener {
	public void onCancel(ReferenceDataResponse acknowledgement);
}
