/*
 * Callback that MessageDispatcher.dispatchAccount invokes with a ReferenceDataResponse.
 */
package com.evvevik.callback;

import com.evvevik.market.response.ReferenceDataResponse;

public interface AccountListener {
	public void onAccount(ReferenceDataResponse response);
}
