/*
 * Dismisses the activity's static progress dialog only when it exists and is currently showing. If
 * there is no dialog, or it is already closed, running this does nothing.
 */
package com.evvevik.gui.streamer.quote.activity;

final class DismissDialogRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    DismissDialogRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        if (StreamingQuotePageActivity.progressDialog != null && StreamingQuotePageActivity.progressDialog.isShowing()) {
            StreamingQuotePageActivity.progressDialog.dismiss();
        }
    }
}
