/*
 * Puts the page into a no-data state: it sets the no-data title, dismisses the progress dialog if
 * it is showing, hides and disables the options table, then clears all views and the stock labels.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.view.View;

final class ShowNoDataRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ShowNoDataRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        target.titleView.setText(R.string.no_data_title);
        if (StreamingQuotePageActivity.progressDialog != null && StreamingQuotePageActivity.progressDialog.isShowing()) {
            StreamingQuotePageActivity.progressDialog.dismiss();
        }
        target.optionsTable.setEnabled(false);
        target.optionsTable.setVisibility(View.GONE);
        target.clearAllViews();
        target.clearStockLabels();
    }
}
