package com.evvevik.fetch.task;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistResponseParser;
import com.evvevik.watchlist.WatchlistFetcher;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistRequest;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * A task that sends a queried record to {@link WatchlistCallback#onRecordSaved}<br>
 * inherit {@link WatchlistFetcher}
 */
public final class DetailLoadTask extends WatchlistFetcher {

    /**
     * Creates an asynchronous task used when requesting for Xml.
     *
     * @param request     the request
     * @param countSource the count source
     * @param callback    the callback
     */
    public DetailLoadTask(WatchlistRequest request,
                          WatchlistResponseParser countSource,
                          WatchlistCallback callback) {
        super(request, countSource, callback);
    }

    /**
     * Sends the queried record to callback
     */
    @Override
    public final void run() {
        try {
            // Uses sendQuery, not the sendUpdate used by the load tasks, and reports through
            // onRecordSaved. The result must be a WatchlistRecord or null. On IOException or
            // SAXException the callback is not called.
            Object record = sendQuery();
            callback.onRecordSaved((WatchlistRecord) record);
        } catch (IOException | SAXException e) {
        }
    }
}
