/*
 * Listener interface that ResponseListenerRegistry.dispatchReply invokes with a
 * StockQuoteXmlHandler.
 */
package com.evvevik.callbacks;

import com.evvevik.quote.xml.StockQuoteXmlHandler;

public interface ReplyCallback {
    public void onReply(StockQuoteXmlHandler handler);
}
