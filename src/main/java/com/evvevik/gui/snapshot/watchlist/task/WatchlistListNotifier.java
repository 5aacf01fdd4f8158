/*
 * Runnable that can run on any thread. It puts a list of watchlist records in a Message and sends
 * it to a handler such as WatchlistListHandler for display on that handler's thread.
 */
package com.evvevik.gui.snapshot.watchlist.task;

import android.os.Handler;
import android.os.Message;

import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class WatchlistListNotifier implements Runnable
{
    private Handler handler = null;
    private ArrayList<WatchlistRecord> entries = null; 

    public WatchlistListNotifier(ArrayList<WatchlistRecord> entries, Handler handler)
    {
        this.handler = handler;
        this.entries = entries;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Method: run
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void run()
    {
        try
        {
            // The same list reference is sent, so changes the sender makes to the list after this
            // are seen by the receiver. Any exception, including a null handler, is dropped
            // silently.
            Message msg = Message.obtain();
            msg.obj = this.entries;
            handler.sendMessage(msg);
        }
        catch(Exception ignored) { }
    }
}
