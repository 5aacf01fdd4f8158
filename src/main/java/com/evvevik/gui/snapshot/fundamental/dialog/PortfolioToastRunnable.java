/*
 * Shows the alreadyAdded string as a long toast; SelectPortfolioDialog posts it when the page is
 * already in the chosen record, taking the text from the dialog's context and the display context
 * from the session store.
 */
package com.evvevik.gui.snapshot.fundamental.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class PortfolioToastRunnable implements Runnable{
    
    final SelectPortfolioDialog dialog;
    
    PortfolioToastRunnable(SelectPortfolioDialog selectPortfolioDialog) {
        this.dialog = selectPortfolioDialog;
    }

    @Override
    public final void run(){
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+dialog.getContext().getText(R.string.alreadyAdded), Toast.LENGTH_LONG).show();
    }
}
