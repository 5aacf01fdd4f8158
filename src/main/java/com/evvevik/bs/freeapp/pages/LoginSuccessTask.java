/*
 * Applies a successful login response. The response is stored in SessionStore and its login id,
 * server, ticket and session key are copied into AppConfig. The news thread is started, and then
 * either the change-password dialog opens or ServerConnection is suspended, depending on the debug
 * flag.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.bs.freeapp.callback.DismissCallback;
import com.evvevik.bs.freeapp.disclaimer.ChangePasswordDialog;

final class LoginSuccessTask implements Runnable {
	final LoginPage controller;
	private final LoginResponse loginResponse;
	private final DismissCallback page;

	LoginSuccessTask(final LoginPage controller, final LoginResponse loginResponse, final DismissCallback page) {
		this.controller = controller;
		this.loginResponse = loginResponse;
		this.page = page;
	}

	@Override
	public final void run() {

		SessionStore.getInstance().put(
				"LOGIN_RESPONSE_OBJ",
				loginResponse);
		AppConfig.getInstance().setLoginId(loginResponse.getLoginId());
		try {
			// Any failure while setting the server is ignored, so the ticket and session key below
			// are still stored.
			AppConfig.getInstance().setServer(loginResponse.getServer());
		} catch (final Exception e) {
		}
		AppConfig.getInstance().setTicket(loginResponse.getTicket());
		AppConfig.getInstance().setSessionKey(loginResponse.getSessionKey());

		RequestSender.getInstance().startNewsThread();

		// In debug mode the pending message is dismissed and a ChangePasswordDialog opens with the
		// page callback; otherwise ServerConnection is suspended.
		if (AppConfig.getInstance().isDebug()) {
			controller.dismissMessage();
			new ChangePasswordDialog(
					controller.activity, page).show();
		} else {
			ServerConnection.getInstance().suspend();
		}
	}
}
