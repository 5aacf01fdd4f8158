/*
 * Clears LoginPage's timeout dialog through the static clearTimeoutDialog whenever the dialog this
 * listener is attached to is dismissed.
 */
package com.evvevik.bs.freeapp.pages;

import android.content.DialogInterface;

final class DismissRefreshListener implements DialogInterface.OnDismissListener {
	final LoginPage controller;

	DismissRefreshListener(final LoginPage controller) {
		this.controller = controller;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		LoginPage.clearTimeoutDialog();
	}
}
