/*
 * Shows a DisclaimerDialog for the given Refreshable on the LoginPage's activity, then tells the
 * LoginPage that the dialog is up.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.gui.callback.Refreshable;
import com.evvevik.gui.disclaimer.DisclaimerDialog;

final class DialogShowTask implements Runnable {
	final LoginPage controller;
	private final Refreshable content;

	DialogShowTask(final LoginPage controller, final Refreshable content) {
		this.controller = controller;
		this.content = content;
	}

	@Override
	public final void run() {
		try {
			new DisclaimerDialog(controller.activity, content).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached even when building or showing the dialog threw, because any exception is caught
		// and printed above.
		controller.afterDialogShown();
	}
}
