/*
 * Passes each message's obj, on the handler's thread, to an ImageFlipDialog together with the
 * fixed int given at construction; the message's own what field is not read.
 */
package com.evvevik.gui.snapshot.quote.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.snapshot.quote.dialogs.ImageFlipDialog;

public final class ResultHandler extends Handler {
    private int messageWhat;
    private ImageFlipDialog receiver;

    public ResultHandler(ImageFlipDialog receiver, int messageWhat) {
        this.receiver = receiver;
        this.messageWhat = messageWhat;
    }

    @Override
    public final void handleMessage(Message message) {
        this.receiver.onImageLoaded(message.obj, this.messageWhat);
    }
}
