/*
 * Listener interface that ResponseListenerRegistry.dispatchEvent invokes with a StockListParser.
 */
package com.evvevik.callbacks;

import com.evvevik.quote.xml.StockListParser;

public interface EventCallback {
    public void onEvent(StockListParser handler);
}
