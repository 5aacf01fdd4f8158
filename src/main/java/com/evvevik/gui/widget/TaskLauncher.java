/*
 * Wraps the two listeners in handlers, passes these to a ConfigFetcher and runs it on a new
 * thread, so launchTask returns at once, before any result or error arrives.
 */
package com.evvevik.gui.widget;

import com.evvevik.gui.callback.ErrorListener;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.fetch.ConfigFetcher;
import com.evvevik.gui.handler.ErrorHandler;
import com.evvevik.gui.handler.ResultHandler;

/**
 * Launches async task in thread
 */
public final class TaskLauncher {
    public static void launchTask(ErrorListener errorListener, ResultListener resultListener) {
        ErrorHandler errorHandler = new ErrorHandler(errorListener);
        ResultHandler resultHandler = new ResultHandler(resultListener);
        ConfigFetcher configFetcher = new ConfigFetcher(resultHandler, errorHandler);
        new Thread(configFetcher).start();
    }
}
