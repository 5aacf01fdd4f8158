package com.evvevik.gui.snapshot.fundamental.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.serviceregistry.SessionStore;

/**
 * Shows the same updated text as a long toast. The context is the tab activity stored in
 * SessionStore, not this activity.
 */
final class UpdatedAltToastRunnable implements Runnable{
    
    final SnapshotFundamentalPageActivity activity;
    
    UpdatedAltToastRunnable(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+activity.getText(StreamerStrings.updated), Toast.LENGTH_LONG).show();
    }
}
