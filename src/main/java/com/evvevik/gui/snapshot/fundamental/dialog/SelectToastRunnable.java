/*
 * Shows the updated string as a long toast; SelectPortfolioDialog posts it after a record update,
 * reading the text from the dialog's context and displaying it with the context stored under
 * STREAMER_TAB_ACTIVITY_CONTEXT.
 */
package com.evvevik.gui.snapshot.fundamental.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class SelectToastRunnable implements Runnable {
    
    final SelectPortfolioDialog dialog;
    
    SelectToastRunnable(SelectPortfolioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, "" + dialog.getContext().getText(R.string.updated), Toast.LENGTH_LONG).show();
    }
}
