/*
 * Runnable posted to the page's handler from a JavaScript call. It clicks the toolbar retry button
 * once refreshData has bound it.
 */
package com.evvevik.gui.streamer.ah.activity;

final class RetryClickRunnable implements Runnable
{
    final StreamingAHPageActivity activity;

    RetryClickRunnable(StreamingAHPageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.retryButton != null)
        {
            activity.retryButton.performClick();
        }
    }
}
