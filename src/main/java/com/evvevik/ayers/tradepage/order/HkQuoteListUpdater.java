/*
 * Applies an account-session quote list to the order panel by scanning every security and
 * comparing its code with the panel's stock code. A security whose short numeric code matches
 * fills in the name, spread type, lot size, last price, price spinners, change label and quantity
 * spinner. It then notifies the quote listener and clears the page listener. A security with no
 * code in the HK market instead resets the panel and shows the invalid-code toast. All effects go
 * through the owner's fields and methods.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;

import java.util.Iterator;

import com.evvevik.gui.model.Colors;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.model.SecurityInfo;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Worker for HK-market quotes
 */
final class HkQuoteListUpdater implements Runnable {
    private final AccountSession quotes;
    final OrderEntryPanel owner;

    HkQuoteListUpdater(OrderEntryPanel owner, AccountSession quotes) {
        this.owner = owner;
        this.quotes = quotes;
    }

    public final void run() {
        Iterator it = this.quotes.getSecurities().iterator();
        while (it.hasNext()) {
            SecurityInfo s = (SecurityInfo) it.next();
            // A non-null code that is not numeric is skipped. A code of six or more
            // characters is skipped even when its value matches, e.g. "000005" for stock 5.
            if (s.getCode() == null || !codeMatches(s.getCode()) || s.getCode().length() >= 6) {
                // Non-matching securities are otherwise ignored. Only a missing code in the HK
                // market counts as an invalid stock, and the toast is shown once for each such
                // entry in the list.
                if (s.getCode() == null && s.getMarket().equals("HK")) {
                    this.owner.reset();
                    this.owner.pageListener.onClear();
                    AndroidHelper.showToast(this.owner.activity, this.owner.activity.getText(R.string.invalidStockCode).toString());
                }
            } else {
                this.owner.showCodeAndName(s.getName());
                // A negative spread type leaves the panel's previous ladder key in place.
                if (s.getSpreadType() >= 0) {
                    this.owner.ladderKey = s.getSpreadType();
                }
                // Lot size is truncated to an int, e.g. 500.0 becomes 500, and the same value is
                // later used to build the quantity spinner.
                this.owner.priceStep = (int) s.getLotSize();
                this.owner.lastPrice = s.getLastPrice();
                this.owner.showLastPrice(this.owner.lastPrice);
                // Any exception while filling the price spinners is swallowed, so the change label
                // and quantity spinner are still updated afterwards.
                try {
                    float price = this.owner.lastPrice;
                    this.owner.bidRadio.isChecked();
                    this.owner.populatePriceSpinners(price, false);
                } catch (Exception e) {
                }
                String change = PriceFormatter.getInstance().format(3, s.getChange());
                String changePercent = PriceFormatter.getInstance().format(4, s.getChangePercent());
                // A null or empty formatted value blanks the label in white. Otherwise the label
                // reads change(percent%), e.g. "0.50" and "1.25" give "0.50(1.25%)", green when
                // the raw change is above zero, red below zero and white at zero.
                if (change == null || changePercent == null || "".equals(change) || "".equals(changePercent)) {
                    this.owner.changeView.setText("");
                    this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                } else {
                    this.owner.changeView.setText(change + "(" + changePercent + "%)");
                    if (s.getChange() > 0.0f) {
                        this.owner.changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                    } else if (s.getChange() < 0.0f) {
                        this.owner.changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
                    } else {
                        this.owner.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                    }
                }
                this.owner.populateQuantitySpinner(this.owner.priceStep);
                // Reports the lookup with a fixed false first argument and 0 as the count,
                // together with the list's flag and title.
                this.owner.quoteListener.onOrderSubmitted(false, this.quotes.isFlagged(), 0L, this.quotes.getTitle());
                this.owner.pageListener.onClear();
            }
        }
    }

    /**
     * Parses the code as an integer before comparing, so "0005" matches stock 5. A non-numeric
     * code returns false instead of throwing.
     */
    private boolean codeMatches(String code) {
        try {
            return Integer.parseInt(code) == this.owner.stockCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
