package com.evvevik.fetch.task;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistResponseParser;
import com.evvevik.watchlist.WatchlistFetcher;
import com.evvevik.watchlist.WatchlistRequest;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * A task that sends a count to callback after the update
 */
public final class IndexUpdateTask extends WatchlistFetcher {

    /**
     * Source of the count passed to {@link com.evvevik.watchlist.WatchlistCallback#onError(int)}
     */
    private WatchlistResponseParser countSource = null;

    /**
     * Creates an asynchronous task used when requesting for Xml.
     *
     * @param request     the request
     * @param countSource the count source
     * @param callback    the callback
     */
    public IndexUpdateTask(WatchlistRequest request,
                           WatchlistResponseParser countSource,
                           WatchlistCallback callback) {
        super(request, countSource, callback);
        // Kept here as well because run reads the count after the update has finished.
        this.countSource = countSource;
    }

    /**
     * Sends the count to callback
     */
    @Override
    public final void run() {
        try {
            sendUpdate();
            // Read only after sendUpdate returns, so a failed update skips both the read and the
            // callback. A null count throws NullPointerException on intValue. The count goes to
            // onError, not to a success callback.
            Integer count = this.countSource.getCount();
            callback.onError(count.intValue());
        } catch (IOException | SAXException e) {
        }
    }
}
