/*
 * Shows a disclaimer dialog kept on the activity, using the context stored in the session under
 * the streamer tab activity key, and hides the keyboard overlay first.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

final class ShowKeyboardDialogRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ShowKeyboardDialogRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        Context c = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        // If no context is stored, nothing happens at all, not even hiding the keyboard.
        if (c != null) {
            KeyboardOverlay.getInstance().hide();
            try {
                // The dialog is built only when the field is null and is then reused; it is shown
                // only if not already visible. Any exception is printed and swallowed.
                if (target.loadingDialog == null) {
                    target.loadingDialog = new DisclaimerDialog2(c);
                }
                if (!target.loadingDialog.isShowing()) {
                    target.loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
