/*
 * Applies one AccountSession quote snapshot to a ModifyOrderTab. It finds the security whose code
 * matches the tab's stock code and writes the name, last price and change into the tab's fields
 * and views. If any row matched, it copies the snapshot's title into quoteTime and asks the tab to
 * redraw the quote.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.PriceFormatter;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;
import android.widget.TextView;

import com.evvevik.gui.model.Colors;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.util.helper.AndroidHelper;

final class OrderRowUpdater implements Runnable {

	final ModifyOrderTab owner;

	private final AccountSession snapshot;

	OrderRowUpdater(ModifyOrderTab owner, AccountSession snapshot) {
		this.owner = owner;
		this.snapshot = snapshot;
	}

	@Override
	public final void run() {
		// Update the stock name, last price and change of the row matching the owner's stock code
		boolean modified = false;

		for (SecurityInfo row : this.snapshot.getSecurities()) {
			// Codes are compared as integers, so "00005" matches stock code 5. The null and
			// numeric checks come first so that parseInt only sees numeric strings. The loop does
			// not stop at a match, so a later matching row overwrites an earlier one.
			if (row.getCode() != null && AndroidHelper.isNumeric(row.getCode())
					&& Integer.parseInt(row.getCode()) == this.owner.stockCode) {
				this.owner.stockName = row.getName();

				TextView currentStockName = (TextView) this.owner.rootView.findViewById(R.id.stockName);

				currentStockName.setText(this.owner.stockName);
				this.owner.setPriceText(row.getLastPrice());

				String priceStr = PriceFormatter.getInstance().format(3, row.getChange());

				String chgPctgStr = PriceFormatter.getInstance().format(4, row.getChangePercent());

				if (priceStr != null && chgPctgStr != null
						&& !"".equals(priceStr) && !"".equals(chgPctgStr)) {
					// The change shows as the price change followed by the percentage in brackets,
					// coloured green when positive, red when negative and white at zero.
					this.owner.changeView.setText(priceStr + "(" + chgPctgStr + "%)");
					if (row.getChange() > 0) {
						this.owner.changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
					} else if (row.getChange() < 0) {
						this.owner.changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
					} else {
						this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
					}
				} else {
					// If either formatted part is null or empty, the change text is cleared and
					// reset to white.
					this.owner.changeView.setText("");
					this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
				}

				modified = true;

			}
		}

		// The quote time is copied only when a row matched.
		// Nothing changes if no row matched.
		if (modified) {
			this.owner.quoteTime = this.snapshot.getTitle();
			this.owner.updateQuoteDisplay();
		}
	}
}
