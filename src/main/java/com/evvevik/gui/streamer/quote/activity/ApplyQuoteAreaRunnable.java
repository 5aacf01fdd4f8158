/*
 * Runs on the UI thread once reference data arrives. It re-enables and shows the activity's
 * options table and refreshes the options. Then it sets the title to the watched stock's name and
 * fills the code field with the formatted watched stock.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.view.View;

import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.util.common.PriceFormatter;

final class ApplyQuoteAreaRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final ReferenceDataResponse message;

    ApplyQuoteAreaRunnable(StreamingQuotePageActivity parent, ReferenceDataResponse d) {
        target = parent;
        message = d;
    }

    @Override
    public final void run() {
        target.optionsTable.setEnabled(true);
        target.optionsTable.setVisibility(View.VISIBLE);
        StreamingQuotePageActivity.updateOptions(target);
        target.titleView.setText(message.getStockName(target.watchingStock));
        target.stockCodeEdit.setText(PriceFormatter.getInstance().format(1, target.watchingStock));
    }
}
