/*
 * Callback that receives a SingleOrderEnquiryResponse; ListenerRegistry.dispatchReport calls it.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.SingleOrderEnquiryResponse;

public abstract interface ReportListener {

	public abstract void onReport(SingleOrderEnquiryResponse msg);
	
}
