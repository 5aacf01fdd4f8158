/*
 * Callback that MessageDispatcher.dispatchNotice invokes with a TransactionLog message.
 */
package com.evvevik.callback;

import com.evvevik.market.response.TransactionLog;

public interface NoticeListener {
	public void onNotice(TransactionLog response);
}
