package com.evvevik.mtrader.gui.ashare.webpage;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.gui.disclaimer.DisclaimerDialog2;

/**
 * A simple Runnable class that displays a disclaimer dialog box.
 */
final class DisclaimerRunnable implements Runnable {
    /**
     * The index page controller
     */
    final IndexPageController owner;

    /**
     * Constructor.
     *
     * @param owner the parent owner that creates this runnable
     */
    DisclaimerRunnable(IndexPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Uses the context stored under STREAMER_TAB_ACTIVITY_CONTEXT, not the owner's activity.
        // If none is stored, nothing is shown; a failure to show is only printed.
        Context activity = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        if (activity != null) {
            try {
                DisclaimerDialog2 dialog = new DisclaimerDialog2(activity);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
