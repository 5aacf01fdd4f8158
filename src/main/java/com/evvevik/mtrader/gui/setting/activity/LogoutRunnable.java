/*
 * Ends the logged-in session by stopping the timeout timer, disconnecting from the server,
 * stopping the session manager and closing both connections. It then flags the logout in
 * SessionStore and posts RestartRunnable to the activity's uiHandler, so the page switch runs on
 * that handler.
 */
package com.evvevik.mtrader.gui.setting.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.gui.buttons.TimeoutTimers;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.session.SessionManager;

final class LogoutRunnable implements Runnable {
	
	final TradeInsideSettingsPageActivity activity;
	
	private final Context context;

	LogoutRunnable(final TradeInsideSettingsPageActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void run() {
		TimeoutTimers.getInstance().removeTimer();
		TimeoutTimers.getInstance().removeExpiryListener();

		// A failed disconnect is only printed, so the rest of the teardown still runs.
		try {
			ServerConnection.getInstance().disconnect();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		SessionManager.getInstance().stop();
		ConnectionManager.getInstance().closeSecondary();
		ConnectionManager.getInstance().closePrimary();

		SessionStore.getInstance().put("IS_LOGOUT", Byte.valueOf((byte) 1));

		activity.uiHandler.post(new RestartRunnable(this, this.context));
	}
}
