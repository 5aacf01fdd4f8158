package com.evvevik.gui.streamer.sector.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.sector.activity.StreamingSectorPageActivity;

/**
 * The Class SectorHandler.
 */
@SuppressWarnings("unused")
public final class SectorHandler extends Handler {

    /**
     * The parent.
     */
    private StreamingSectorPageActivity activity = null;

    /**
     * Instantiates a new sector handler.
     *
     * @param activity
     *         the parent
     */
    public SectorHandler(StreamingSectorPageActivity activity) {
        // Keeps the activity that gets every message; the handler runs on the looper of the thread
        // that created it.
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        // msg.obj is whatever the loader posted, which is a SectorResult on the success path.
        activity.onDataLoaded(msg.obj);
    }

}
