package com.evvevik.fetch.task;

import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistResponseParser;
import com.evvevik.watchlist.WatchlistFetcher;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistRequest;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Loads one record through sendUpdate and hands it to onRecordLoaded.
 */
public final class ConfigLoadTask extends WatchlistFetcher {

    /**
     * Creates an asynchronous task used when requesting for Xml.
     *
     * @param request     the request
     * @param countSource the count source
     * @param callback    the callback
     */
    public ConfigLoadTask(WatchlistRequest request,
                          WatchlistResponseParser countSource,
                          WatchlistCallback callback) {
        super(request, countSource, callback);
    }

    /**
     * Sends the loaded record to callback
     */
    @Override
    public final void run() {
        try {
            // The result must be a WatchlistRecord or null, or the cast throws ClassCastException.
            // On IOException or SAXException the callback is never called.
            Object record = sendUpdate();
            callback.onRecordLoaded((WatchlistRecord) record);
        } catch (IOException | SAXException e) {
        }
    }
}
