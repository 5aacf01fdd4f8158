/*
 * Closes the activity's shared static progress dialog if it is still on screen. The activity posts
 * this to its UI handler when a load result reports error code 10001.
 */
package com.evvevik.gui.streamer.sector.activity;

final class DismissProgressRunnable implements Runnable {

    final StreamingSectorPageActivity activity;

    DismissProgressRunnable(StreamingSectorPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (StreamingSectorPageActivity.progressDialog != null && StreamingSectorPageActivity.progressDialog.isShowing()) {
            StreamingSectorPageActivity.progressDialog.dismiss();
        }
    }
}
