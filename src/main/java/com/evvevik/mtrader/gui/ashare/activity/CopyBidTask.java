/*
 * Same as CopyAskTask except that slot 1 of the stored array is true. It puts code and price under
 * the shared session key, clicks the parent tab that MenuConfig gives for short code 17 and hides
 * the keyboard overlay; a null or empty code or price does nothing.
 */
package com.evvevik.mtrader.gui.ashare.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.gui.widget.MenuConfig;

final class CopyBidTask implements Runnable {

	final AShareQuoteMainActivity activity;
	private final String stockCode, price;

	CopyBidTask(AShareQuoteMainActivity aShareQuoteMainActivity, String aStockCode, String aPrice) {
		activity = aShareQuoteMainActivity;
		stockCode = aStockCode;
		price = aPrice;
	}

	@Override
	public final void run() {

		try {
			if(stockCode != null && stockCode.length() > 0
					&& price != null && price.length() > 0){

				Object[] values = new Object[5];
				values[0] = stockCode.replace(".SH", "");
				// true marks the bid copy; CopyAskTask writes false into the same slot under the
				// same key.
				values[1] = true;
				values[2] = price;
				SessionStore.getInstance().put("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB", values);
				activity.parentTab.getActivity().getTabGroup().getChildAt(
						MenuConfig.indexInPrimaryList((short)17)).performClick();

				KeyboardOverlay.getInstance().hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
