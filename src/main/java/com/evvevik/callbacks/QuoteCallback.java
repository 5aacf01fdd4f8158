/*
 * Listener interface that ResponseListenerRegistry.dispatchQuote invokes with a QuoteFeedHandler.
 */
package com.evvevik.callbacks;

import com.evvevik.quote.xml.QuoteFeedHandler;

public interface QuoteCallback {
    public void onQuote(QuoteFeedHandler handler);
}
