/*
 * Applies a stock code handed over through the session under a shared key: it puts the code in the
 * code field and clicks search for it.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.util.common.SessionStore;


final class ShowStockCodeRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ShowStockCodeRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        Object stockCode = SessionStore.getInstance().get("WEB_CALL_NATIVE_STOCK_CODE");
        if (stockCode != null) {
            String sStockCode = String.valueOf(stockCode);
            // An empty code, or a missing code field, skips the search, though the key is still
            // reset below.
            if (!"".equalsIgnoreCase(sStockCode) && target.stockCodeEdit != null) {
                // At most the first five characters are used.
                target.stockCodeEdit.setText( sStockCode.substring(0, Math.min(5, sStockCode.length())));
                target.searchButton.performClick();
            }
            // Whenever a value was present, the key is overwritten with an empty string rather
            // than removed, so a later run finds an empty code and does nothing.
            SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", "");
        }
    }
}
