/*
 * Run through the activity's handler when the web page calls showDisclaimer, it simulates a tap on
 * the header's reload button, but only once refreshData has set that button.
 */
package com.evvevik.gui.streamer.sector.activity;

final class ClickReloadRunnable implements Runnable {

    final StreamingSectorPageActivity activity;

    ClickReloadRunnable(StreamingSectorPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.reloadButton != null) {
            activity.reloadButton.performClick();
        }
    }
}
