/*
 * Callback that receives a ClientPortfolioEnquiryResponse; ListenerRegistry.dispatchPosition calls
 * it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;

public abstract interface PositionListener {

	public abstract void onPosition(ClientPortfolioEnquiryResponse msg);	
	
}
