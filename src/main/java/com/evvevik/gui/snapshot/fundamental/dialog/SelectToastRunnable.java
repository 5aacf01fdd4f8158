package com.evvevik.gui.snapshot.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.serviceregistry.SessionStore;

/**
 * Shows the updated text as a long toast. The text comes from the dialog's context and the toast
 * uses the SessionStore tab activity context.
 */
final class SelectToastRunnable implements Runnable {
    
    final SelectPortfolioDialog dialog;
    
    SelectToastRunnable(SelectPortfolioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, "" + dialog.getContext().getText(StreamerStrings.updated), Toast.LENGTH_LONG).show();
    }
}
