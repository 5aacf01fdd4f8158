package com.evvevik.fetch.task;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistResponseParser;
import com.evvevik.watchlist.WatchlistFetcher;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistRequest;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Sends one record through sendUpdate and reports it to onRecordUpdated.
 */
public final class QuoteLoadTask extends WatchlistFetcher {

    /**
     * Creates an asynchronous task used when requesting for Xml.
     *
     * @param request     the request
     * @param countSource the count source
     * @param callback    the callback
     */
    public QuoteLoadTask(WatchlistRequest request,
                         WatchlistResponseParser countSource,
                         WatchlistCallback callback) {
        super(request, countSource, callback);
    }

    /**
     * Sends updated record to callback
     */
    @Override
    public final void run() {
        try {
            // On IOException or SAXException the task ends and no callback is made. Any result
            // other than a WatchlistRecord or null fails the cast.
            Object record = sendUpdate();
            callback.onRecordUpdated((WatchlistRecord) record);
        } catch (IOException | SAXException e) {
        }
    }
}
