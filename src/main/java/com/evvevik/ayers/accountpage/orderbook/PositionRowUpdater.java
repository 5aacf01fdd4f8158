/*
 * Applies one StockList snapshot to a ModifyOrderTab. It looks for the item whose code matches the
 * tab's stock code, writes its name, last price and change into the tab, and then, only when some
 * item matched, takes the list's title as the quote time and redraws the quote display.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.PriceFormatter;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;
import android.widget.TextView;

import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.gui.model.Colors;
import com.evvevik.util.helper.AndroidHelper;

final class PositionRowUpdater implements Runnable {

	final ModifyOrderTab owner;

	private final StockList snapshot;

	PositionRowUpdater(ModifyOrderTab owner, StockList snapshot) {
		this.owner = owner;
		this.snapshot = snapshot;
	}

	@Override
	public final void run() {
		// Update the stock name, last price and change of the row matching the owner's stock code
		boolean modified = false;

		for (StockRow row : this.snapshot.getItems()) {
			// Matching is numeric: a code such as "00005" equals stock code 5. Null and
			// non-numeric codes are skipped before parseInt runs. Every matching item is applied
			// in turn, so the last one wins.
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
					// The text reads as change then percentage in brackets; the colour follows the
					// sign of the raw change, with green above zero, red below and white at zero.
					this.owner.changeView.setText(priceStr + "(" + chgPctgStr + "%)");
					if (row.getChange() > 0) {
						this.owner.changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
					} else if (row.getChange() < 0) {
						this.owner.changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
					} else {
						this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
					}
				} else {
					// A null or empty formatted value clears the change text and sets it to white.
					this.owner.changeView.setText("");
					this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
				}

				modified = true;

			}
		}

		// The quote time is taken only when a row matched. Otherwise the display
		// keeps its earlier quote.
		if (modified) {
			this.owner.quoteTime = this.snapshot.getTitle();
			this.owner.updateQuoteDisplay();
		}
	}
}
