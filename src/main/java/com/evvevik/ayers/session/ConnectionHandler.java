/*
 * An Android Handler added to ConnectionMonitor. For any message it checks the monitor, and when
 * the link is lost or not connected it calls notifyConnectionLost, ignoring the message content.
 */
package com.evvevik.ayers.session;

import com.evvevik.util.common.ConnectionMonitor;
import android.os.Handler;
import android.os.Message;


final class ConnectionHandler extends Handler {
	final ServerConnection connection;

	ConnectionHandler(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void handleMessage(Message message) {
		if (ConnectionMonitor.getInstance().isConnectionLost()
				|| ConnectionMonitor.getInstance().getState() == ConnectionMonitor.ConnectionState.NOT_CONNECTED) {
			connection.notifyConnectionLost();
		}
	}
}
