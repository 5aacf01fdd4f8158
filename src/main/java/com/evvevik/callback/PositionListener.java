/*
 * Callback that MessageDispatcher.dispatchPosition invokes with a WarrantDetail message.
 */
package com.evvevik.callback;

import com.evvevik.market.response.WarrantDetail;

public interface PositionListener {
	public void onPosition(WarrantDetail position);
}
