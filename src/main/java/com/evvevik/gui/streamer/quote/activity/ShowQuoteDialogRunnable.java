/*
 * Opens a quote menu dialog for the given activity. Its parent is cast to MTActivity, and the
 * portfolio manager's currently selected index is passed in.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.app.Activity;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.streamer.quote.order.QuoteMenuDialog;
import com.evvevik.gui.streamer.quote.portfolio.PortfolioManager;

import java.util.ArrayList;

final class ShowQuoteDialogRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final ArrayList quoteData;
    private final Activity activity;

    ShowQuoteDialogRunnable(StreamingQuotePageActivity parent, ArrayList quoteData, Activity activity) {
        target = parent;
        this.quoteData = quoteData;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The two branches differ only in the flag: false when the quote data list is empty, true
        // otherwise. An empty list therefore still opens the dialog, just with the flag off, and a
        // null list throws NullPointerException.
        if (quoteData.isEmpty()) {
            new QuoteMenuDialog(activity, (MTActivity) activity.getParent(), false,
                    PortfolioManager.getInstance(activity).getSelectedIndex()).show();
        } else {
            new QuoteMenuDialog(activity, (MTActivity) activity.getParent(), true,
                    PortfolioManager.getInstance(activity).getSelectedIndex()).show();
        }
    }
}
