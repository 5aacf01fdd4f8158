/*
 * Runnable that takes a pending stock code left in the session store, puts it in the quote page's
 * code field and triggers a search.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.util.common.SessionStore;


final class StockCodeTask implements Runnable {
                    final SnapshotQuotePageActivity activity;
                    
                    StockCodeTask(SnapshotQuotePageActivity activity) {
                    	this.activity = activity;
                    }
                    
                    @Override
                    public final void run() {
						Object stockCode = SessionStore.getInstance().get("WEB_CALL_NATIVE_STOCK_CODE");
                        if (stockCode != null) {
                        	String str = String.valueOf(stockCode);
                        	// An empty value, or a missing input field, skips the search but still
                        	// resets the stored value below.
                        	if (!"".equalsIgnoreCase(str) && activity.stockCodeInput != null) {
	                			// Only the first five characters are used; shorter values are
	                			// used as they are.
	                			activity.stockCodeInput.setText(
	                										str.substring(0, Math.min(5, str.length())));
                        		activity.searchButton.performClick();
                        	}
		  					// Resetting the key to an empty string stops the same code from
		  					// starting a search again on the next run.
		  					SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", "");
	        
                        }
                    }                    
                }
