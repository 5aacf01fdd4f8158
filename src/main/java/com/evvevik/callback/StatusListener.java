/*
 * Callback that MessageDispatcher.dispatchStatus invokes with a FreeTextResponse message.
 */
package com.evvevik.callback;

import com.evvevik.market.response.FreeTextResponse;

public interface StatusListener {
	public void onStatus(FreeTextResponse response);
}
