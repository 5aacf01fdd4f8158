/*
 * Routes a transaction-log message by its sequence number and, for some sequences, by the tab the
 * activity's tab host currently shows.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.market.response.TransactionLog;

final class HandleQuoteMessageRunnable implements Runnable {

    private final StreamingQuotePageActivity target;
    private final TransactionLog message;

    HandleQuoteMessageRunnable(StreamingQuotePageActivity parent, TransactionLog d) {
        target = parent;
        message = d;
    }

    @Override
    public final void run() {
        // Sequence 33 depends on the current tab. The basic quote tab updates the quote with the
        // flag true, and the transaction log tab handles only messages that are not live. On any
        // other tab the message is dropped, and tag matching ignores case.
        if (message.getSequence() == 33) {
            if ("basic_quote".equalsIgnoreCase(target.mainTabHost.getCurrentTabTag())) {
                StreamingQuotePageActivity.handleQuoteMessage(target, message, true);
            } else if ("transaction_log".equalsIgnoreCase(target.mainTabHost.getCurrentTabTag())) {
                if (!message.isLive()) {
                    StreamingQuotePageActivity.handleTransactionLog(target, message);
                }
            }
        } else if (message.getSequence() == 43) {
            StreamingQuotePageActivity.handleQuoteMessage(target, message, false);
        }
    }
}
