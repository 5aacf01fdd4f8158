/*
 * Handles the second-password reply. If the login token is "NO_SECOND_PWD", it retries the login;
 * otherwise it moves the user to the second-password question tab.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.ayers.response.MarketResponse;

final class SecondPasswordResponseTask implements Runnable {
	final LoginPage controller;
	private final MarketResponse response;

	SecondPasswordResponseTask(final LoginPage controller, final MarketResponse response) {
		this.controller = controller;
		this.response = response;
	}

	@Override
	public final void run() {
		if ("NO_SECOND_PWD".equals(this.response.getLoginToken())) {
			LoginPage.retryLogin();
		} else {
			this.controller.dismissMessage();
			this.controller.unsubscribeAll();
			// Dismissal and unsubscribing happen first, and the response is stored before the
			// listener is told, so it is already in SessionStore when the question tab is opened.
			SessionStore.getInstance().put("SECOND_PASSWORD_RESPONSE_KEY", this.response);
			this.controller.listener.onText("SECOND_PASSWORD_QUESTION_TAB");
		}
	}
}
