/*
 * Runnable that can run on any thread. It wraps one watchlist record in a Message and sends it to
 * a handler such as WatchlistItemHandler, which hands the record on from its own thread.
 */
package com.evvevik.gui.snapshot.watchlist.task;

import android.os.Handler;
import android.os.Message;

import com.evvevik.watchlist.WatchlistRecord;

public final class WatchlistItemNotifier implements Runnable
{
    private Handler handler = null;
    private WatchlistRecord entry = null;

    public WatchlistItemNotifier(WatchlistRecord entry, Handler handler)
    {
        this.handler = handler;
        this.entry = entry;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Method: run
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void run()
    {
        try
        {
            // Message.obtain reuses a pooled message, and only obj is set. Any exception,
            // including one from a null handler, is dropped with no trace.
            Message msg = Message.obtain();
            msg.obj = this.entry;
            handler.sendMessage(msg);
        }
        catch(Exception ignored) { }
    }
}
