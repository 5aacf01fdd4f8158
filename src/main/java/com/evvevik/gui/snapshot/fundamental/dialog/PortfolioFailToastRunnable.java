/*
 * Shows the addFailed string as a long toast; SelectPortfolioDialog posts it when the chosen
 * record's pages cannot be loaded, resolving the text via the dialog's context and displaying it
 * with the session store's streamer-tab context.
 */
package com.evvevik.gui.snapshot.fundamental.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class PortfolioFailToastRunnable implements Runnable{
    
    final SelectPortfolioDialog dialog;
    
    PortfolioFailToastRunnable(SelectPortfolioDialog selectPortfolioDialog) {
        this.dialog = selectPortfolioDialog;
    }

    @Override
    public final void run(){
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+dialog.getContext().getText(R.string.addFailed), Toast.LENGTH_LONG).show();
    }
}
