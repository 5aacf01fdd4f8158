package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.util.common.SessionStore;


final class StockCodeApplier implements Runnable {
	final BMPQuotePageActivity activity;
	
	StockCodeApplier(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		Object obj = SessionStore.getInstance().get("WEB_CALL_NATIVE_STOCK_CODE");
		if (obj != null) {
			String stockCode = String.valueOf(obj);
			if (!"".equalsIgnoreCase(stockCode)) {
				if (activity.stockCodeInput != null) {
					// Codes longer than five characters are cut to five, and shorter ones are
					// used as they are.
					activity.stockCodeInput.setText(stockCode.substring(0, Math.min(5, stockCode.length())));
					activity.searchButton.performClick();
				}
			}
			// The stored code is cleared so it is applied only once, even when the input view is
			// missing.
			SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", "");
		}
	}
}
