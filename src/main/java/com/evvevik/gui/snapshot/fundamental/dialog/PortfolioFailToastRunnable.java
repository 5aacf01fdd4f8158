package com.evvevik.gui.snapshot.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.serviceregistry.SessionStore;

/**
 * Shows the add-failed text when the chosen record's pages could not be loaded. The context is the
 * SessionStore tab activity.
 */
final class PortfolioFailToastRunnable implements Runnable{
    
    final SelectPortfolioDialog dialog;
    
    PortfolioFailToastRunnable(SelectPortfolioDialog selectPortfolioDialog) {
        this.dialog = selectPortfolioDialog;
    }

    @Override
    public final void run(){
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+dialog.getContext().getText(StreamerStrings.addFailed), Toast.LENGTH_LONG).show();
    }
}
