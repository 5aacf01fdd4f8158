/*
 * Applies a stock list response to the order panel, handling each row whose requested id is the
 * panel's stock code followed by ".HK". A matching row with a numeric code fills in the name,
 * spread type, lot size, last price, bid, ask, change label and quantity spinner, then reports to
 * the quote listener. A matching row with an invalid code resets the panel instead. Unlike the
 * list updater, it copies the spread type unconditionally and does not clear the page listener
 * after a successful update.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;

import java.util.Iterator;

import com.evvevik.gui.model.Colors;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Worker for HK-market quotes
 */
final class HkQuoteUpdater implements Runnable {
    private final StockList quotes;
    final OrderEntryPanel owner;

    HkQuoteUpdater(OrderEntryPanel owner, StockList quotes) {
        this.owner = owner;
        this.quotes = quotes;
    }

    public final void run() {
        Iterator<StockRow> iterator = this.quotes.getItems().iterator();
        while (iterator.hasNext()) {
            StockRow row = (StockRow) iterator.next();
            // The requested id is built from the integer code, e.g. stock 5 gives "5.HK", so a
            // zero-padded id such as "0005.HK" never matches.
            if (row.getInput().equals(Integer.toString(this.owner.stockCode) + ".HK")) {
                // A null, empty or non-numeric code marks the code as invalid: the form is reset,
                // loading ends and the invalid-code toast is shown.
                if (row.getCode() == null || row.getCode().length() <= 0 || !AndroidHelper.isNumeric(row.getCode())) {
                    this.owner.reset();
                    this.owner.pageListener.onClear();
                    AndroidHelper.showToast(this.owner.activity, this.owner.activity.getText(R.string.invalidStockCode).toString());
                } else {
                    this.owner.showCodeAndName(row.getName());
                    // The spread type is copied even when negative, replacing the panel's ladder
                    // key.
                    this.owner.ladderKey = row.getSpreadType();
                    this.owner.priceStep = row.getLotSize();
                    // The last price is kept in the owner's field as well as being displayed.
                    this.owner.lastPrice = row.getLastPrice();
                    this.owner.showLastPrice(this.owner.lastPrice);
                    // Bid and ask are passed straight from the row to the panel.
                    this.owner.updateBid(row.getBid());
                    this.owner.updateAsk(row.getAsk());
                    String change = PriceFormatter.getInstance().format(3, row.getChange());
                    String changePercent = PriceFormatter.getInstance().format(4, row.getChangePercent());
                    // Blanks the label in white when either formatted value is null or empty.
                    // Otherwise it shows change(percent%), coloured by the sign of the raw change.
                    if (change == null || changePercent == null || "".equals(change) || "".equals(changePercent)) {
                        this.owner.changeView.setText("");
                        this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                    } else {
                        this.owner.changeView.setText(change + "(" + changePercent + "%)");
                        if (row.getChange() > 0.0f) {
                            this.owner.changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                        } else if (row.getChange() < 0.0f) {
                            this.owner.changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
                        } else {
                            this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                        }
                    }
                    this.owner.populateQuantitySpinner(this.owner.priceStep);
                    // Passes the list's count, flag and title; the first argument is false for
                    // every row.
                    this.owner.quoteListener.onOrderSubmitted(false, this.quotes.isFlagged(), this.quotes.getCount(), this.quotes.getTitle());
                }
            }
        }
    }
}
