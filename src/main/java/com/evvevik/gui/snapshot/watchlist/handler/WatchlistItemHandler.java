/*
 * Handler that passes one watchlist record to the page's showStocks on the thread whose Looper was
 * current when it was built. WatchlistItemNotifier puts that record into the Message.
 */
package com.evvevik.gui.snapshot.watchlist.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;

public final class WatchlistItemHandler extends Handler
{
    private SnapshotWatchlistPageActivity activity = null;

    public WatchlistItemHandler(SnapshotWatchlistPageActivity activity)
    {
        this.activity = activity;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Method: handleMessage
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void handleMessage(Message msg)
    {
        // msg.obj must be a WatchlistRecord or null; any other object makes the cast throw.
        activity.showStocks((WatchlistRecord) msg.obj);
    }
}
