package com.evvevik.gui.snapshot.fundamental.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.serviceregistry.SessionStore;

/**
 * Shows the already-added text as a long toast. The context is the SessionStore tab activity
 * entry, not this activity itself.
 */
final class AlreadyAddedAltToastRunnable implements Runnable{
    
    final SnapshotFundamentalPageActivity activity;
    
    AlreadyAddedAltToastRunnable(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
        Toast.makeText(context, ""+activity.getText(StreamerStrings.alreadyAdded), Toast.LENGTH_LONG).show();
    }
}
