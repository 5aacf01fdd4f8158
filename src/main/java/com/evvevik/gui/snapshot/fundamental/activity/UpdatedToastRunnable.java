/*
 * Runnable that shows the activity's updated string as a long toast; like the other updated
 * runnables, it is meant to be posted to a Handler.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class UpdatedToastRunnable implements Runnable{
    
    final SnapshotFundamentalPageActivity activity;
    
    UpdatedToastRunnable(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Uses the session-store context for display and the activity only to look up the string
        // resource.
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+activity.getText(R.string.updated), Toast.LENGTH_LONG).show();
    }
}
