package com.evvevik.gui.snapshot.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.serviceregistry.SessionStore;

/**
 * Shows the already-added text when the page is already in the chosen record. The context is the
 * SessionStore tab activity.
 */
final class PortfolioToastRunnable implements Runnable{
    
    final SelectPortfolioDialog dialog;
    
    PortfolioToastRunnable(SelectPortfolioDialog selectPortfolioDialog) {
        this.dialog = selectPortfolioDialog;
    }

    @Override
    public final void run(){
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+dialog.getContext().getText(StreamerStrings.alreadyAdded), Toast.LENGTH_LONG).show();
    }
}
