/*
 * Runnable that waits about one second on whatever thread runs it, then sends an empty Message to
 * the given LoadingHandler, which decides what happens next.
 */
package com.evvevik.ayers.gui.loading.delay;

import android.os.Message;

import com.evvevik.ayers.gui.loading.handler.LoadingHandler;

public final class SplashDelayTask implements Runnable {

    private LoadingHandler handler = null;
    private int delayMillis = 0;

    public SplashDelayTask(LoadingHandler handler){
        this.handler = handler;
        this.delayMillis = 1000;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException ignored){}
        final Message success = Message.obtain();
        handler.sendMessage(success);
    }
}
