/*
 * Callback for MessageDispatcher.dispatchControl; ConnectionManager implements it for both
 * channels.
 */
package com.evvevik.callback;

import com.evvevik.market.response.ActionResultResponse;

public interface ControlListener {
	public void onControl(ActionResultResponse response);
}
