/*
 * Handler that passes a list of watchlist records, sent by WatchlistListNotifier, to the page's
 * showWatchlists on the thread whose Looper was current when the handler was built.
 */
package com.evvevik.gui.snapshot.watchlist.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class WatchlistListHandler extends Handler
{
    private SnapshotWatchlistPageActivity activity = null;

    public WatchlistListHandler(SnapshotWatchlistPageActivity activity)
    {
        this.activity = activity;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Method: handleMessage
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void handleMessage(Message msg)
    {
        // The generic cast is unchecked: a list with other element types gets through here and
        // fails only when its items are read, while a non-list throws at once.
        activity.showWatchlists((ArrayList<WatchlistRecord>) msg.obj);
    }
}
