/*
 * Shows the message as a Toast on the LoginPage's activity, then dismisses the LoginPage's pending
 * message.
 */
package com.evvevik.bs.freeapp.pages;

import android.widget.Toast;

final class ToastMessageTask implements Runnable {
	final LoginPage controller;
	private final String message;

	ToastMessageTask(final LoginPage controller, final String message) {
		this.controller = controller;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(controller.activity, message, 5000).show();
		controller.dismissMessage();
	}
}
