/*
 * Opens the server socket and then logs in with the credentials stored on the connection; if
 * either step throws AyersException, every status listener is told the connection was lost.
 */
package com.evvevik.ayers.session;

import com.evvevik.ayers.error.AyersException;

final class ConnectTask implements Runnable {
	final ServerConnection connection;

	ConnectTask(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		try {
		    connection.connect();
		    
		    RequestSender.getInstance().login(connection.loginId, connection.loginPassword, connection.secondaryPassword, connection.autoLogin, connection.language);
		} catch (AyersException exception) {
		    exception.printStackTrace();
		    connection.notifyConnectionLost();
		}
	}
}
