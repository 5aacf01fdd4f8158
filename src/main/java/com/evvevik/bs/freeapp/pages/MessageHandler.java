/*
 * Passes each message's obj, cast to NodeInfo, to the owner's showPromotions, on the thread whose
 * Looper the no-argument Handler constructor bound.
 */
package com.evvevik.bs.freeapp.pages;

import android.os.Handler;
import android.os.Message;

import com.evvevik.bs.freeapp.model.NodeInfo;

final class MessageHandler extends Handler {
    final FinancialChannelPage owner;

    MessageHandler(FinancialChannelPage owner) {
       super();
       this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
       owner.showPromotions((NodeInfo) msg.obj);
    }
 }
