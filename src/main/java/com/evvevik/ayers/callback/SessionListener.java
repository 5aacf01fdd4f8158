/*
 * Callback that receives an ExchangeListResponse; SessionManager implements it to get the exchange
 * list.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.ExchangeListResponse;

public abstract interface SessionListener {

	public abstract void onSession(ExchangeListResponse msg);

}
