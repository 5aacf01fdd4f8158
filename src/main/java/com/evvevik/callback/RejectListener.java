/*
 * Callback that MessageDispatcher.dispatchReject invokes, through a method named onAccount.
 */
package com.evvevik.callback;

import com.evvevik.market.response.ReferenceDataResponse;

public interface RejectListener {
	public void onAccount(ReferenceDataResponse response);
}
