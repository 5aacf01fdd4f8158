/*
 * Shows the updated string from the activity's resources as a long toast when run, typically after
 * being posted to a Handler so Toast gets a Looper thread.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class UpdatedOtherToastRunnable implements Runnable{
    
    final SnapshotFundamentalPageActivity activity;
    
    UpdatedOtherToastRunnable(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // The display context is taken from the session store and cast to Context; the string
        // concatenation yields a plain String for the toast.
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+activity.getText(R.string.updated), Toast.LENGTH_LONG).show();
    }
}
