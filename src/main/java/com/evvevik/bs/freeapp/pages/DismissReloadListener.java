/*
 * Clears LoginPage's network problem dialog through the static clearNetworkProblemDialog whenever
 * the dialog this listener is attached to is dismissed.
 */
package com.evvevik.bs.freeapp.pages;

import android.content.DialogInterface;

final class DismissReloadListener implements DialogInterface.OnDismissListener {
	final LoginPage controller;

	DismissReloadListener(final LoginPage controller) {
		this.controller = controller;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		LoginPage.clearNetworkProblemDialog();
	}
}
