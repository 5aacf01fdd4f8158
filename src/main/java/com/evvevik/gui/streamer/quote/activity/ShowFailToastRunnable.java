/*
 * Shows a long failure toast using the context stored in the session under the streamer tab
 * activity key, rather than the activity itself. The text is the activity's fail string.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.widget.Toast;


final class ShowFailToastRunnable implements Runnable {

    private final StreamingQuotePageActivity target;

    ShowFailToastRunnable(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void run() {
        Context c = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(c, target.getText(R.string.fail_message) + "", Toast.LENGTH_LONG).show();
    }
}
