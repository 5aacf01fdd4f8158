/*
 * Callback that MessageDispatcher.dispatchAmend invokes with a ReferenceDataResponse.
 */
package com.evvevik.callback;

import com.evvevik.market.response.ReferenceDataResponse;

public interface AmendListener {
	public void onAmend(ReferenceDataResponse response);
}
