/*
 * Runnable posted when the web page asks to copy an ask price. With a non-empty code and price, it
 * stores them in the session store, opens a parent tab chosen by MenuConfig and hides the keyboard
 * overlay.
 */
package com.evvevik.mtrader.gui.ashare.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.gui.widget.MenuConfig;

final class CopyAskTask implements Runnable {

	final AShareQuoteMainActivity activity;
	private final String stockCode, price;

	CopyAskTask(AShareQuoteMainActivity aShareQuoteMainActivity, String aStockCode, String aPrice) {
		activity = aShareQuoteMainActivity;
		stockCode = aStockCode;
		price = aPrice;
	}

	@Override
	public final void run() {

		try{
			if(stockCode != null && stockCode.length() > 0
					&& price != null && price.length() > 0){

				// Slot 0 holds the code with ".SH" removed ("123456.SH" becomes "123456"), slot 1
				// is false here and true in CopyBidTask, and slot 2 holds the price; slots 3 and 4
				// stay null.
				Object[] values = new Object[5];
				values[0] = stockCode.replace(".SH", "");
				values[1] = false;
				values[2] = price;
				SessionStore.getInstance().put("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB", values);
				activity.parentTab.getActivity().getTabGroup().getChildAt(
						MenuConfig.indexInPrimaryList((short)17)).performClick();

				KeyboardOverlay.getInstance().hide();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
