/*
 * Shows a RootedDeviceDialog with the given message on the LoginPage's activity, and attaches an
 * AlertDismissListener so that closing the dialog moves the login flow on.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.bs.freeapp.disclaimer.RootedDeviceDialog;

final class AlertDialogTask implements Runnable {
	final LoginPage controller;
	private final String message;

	AlertDialogTask(final LoginPage controller, final String message) {
		this.controller = controller;
		this.message = message;
	}

	@Override
	public final void run() {
		final RootedDeviceDialog dialog = new RootedDeviceDialog(
				controller.activity, message);
		dialog.setOnDismissListener(new AlertDismissListener(this));
		dialog.show();

		// Runs as soon as show() returns, not when the user closes the dialog; the dismiss
		// listener handles that later.
		controller.afterDialogShown();
	}
}
