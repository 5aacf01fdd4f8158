/*
 * A Handler that ignores the message content and tells the server connection it was lost whenever
 * the connection monitor reports not connected or a reconnect in progress.
 */
package com.evvevik.gui.activity;

import com.evvevik.util.common.ConnectionMonitor;
import android.os.Handler;
import android.os.Message;

import com.evvevik.ayers.session.ServerConnection;

final class ConnectionHandler
   extends Handler
{
   final MTTabActivity activity;

   ConnectionHandler(MTTabActivity paramActivity)
   {
     activity = paramActivity;
   }

   @Override
   public final void handleMessage(Message paramMessage)
   {
     // The monitor's state is read when the message is handled, not when it was sent.
     if ((ConnectionMonitor.getInstance().getState() == ConnectionMonitor.ConnectionState.NOT_CONNECTED) || (ConnectionMonitor.getInstance().isReconnecting()))
       ServerConnection.getInstance().notifyConnectionLost();
   }
}
