/*
 * Logs out: dismisses the pending message, stops SessionManager, closes the primary and secondary
 * connections, then disconnects ServerConnection.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.connection.ConnectionManager;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.session.SessionManager;

final class LogoutTask implements Runnable {
	final LoginPage controller;

	LogoutTask(final LoginPage controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.dismissMessage();
		SessionManager.getInstance().stop();

		ConnectionManager.getInstance().closePrimary();
		ConnectionManager.getInstance().closeSecondary();
		try {
			// A failure here is printed, not thrown, so the logout finishes without reporting it.
			ServerConnection.getInstance().disconnect();
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}
}
