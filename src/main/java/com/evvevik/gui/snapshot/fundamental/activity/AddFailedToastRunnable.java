/*
 * Runnable that shows the activity's addFailed string as a long toast; posting it to a Handler
 * runs the toast on that handler's thread, which must have a Looper for Toast to work.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class AddFailedToastRunnable implements Runnable{
    
    final SnapshotFundamentalPageActivity activity;
    
    AddFailedToastRunnable(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // The toast is shown with the context stored under this session key, while the text comes
        // from the activity's own resources.
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+activity.getText(R.string.addFailed), Toast.LENGTH_LONG).show();
    }
}
