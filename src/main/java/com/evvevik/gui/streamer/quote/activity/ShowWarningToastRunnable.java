/*
 * Displays a long warning toast with the activity's warning string. It uses the context stored in
 * the session under the streamer tab activity key, not the activity.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.widget.Toast;


final class ShowWarningToastRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ShowWarningToastRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        Context c = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(c, target.getText(R.string.warning_message) + "", Toast.LENGTH_LONG).show();
    }
}
