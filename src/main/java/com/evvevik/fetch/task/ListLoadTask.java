package com.evvevik.fetch.task;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistResponseParser;
import com.evvevik.watchlist.WatchlistFetcher;
import com.evvevik.watchlist.WatchlistRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * A task that sends a list of query results to callback<br>
 * inheriting {@link WatchlistFetcher}
 */
public final class ListLoadTask extends WatchlistFetcher {

    /**
     * Creates an asynchronous task used when requesting for Xml.
     *
     * @param request     the request
     * @param countSource the count source
     * @param callback    the callback
     */
    public ListLoadTask(WatchlistRequest request,
                        WatchlistResponseParser countSource,
                        WatchlistCallback callback) {
        super(request, countSource, callback);
    }

    /**
     * Sends a list of query results to callback
     */
    @Override
    public final void run() {
        try {
            // Passed on as a raw ArrayList, so the element type is not checked here. A wrong
            // element type only shows up where the callback reads the items. On IOException or
            // SAXException no callback runs.
            Object records = sendQuery();
            callback.onRecordsLoaded((ArrayList) records);
        } catch (IOException | SAXException e) {
        }
    }
}
