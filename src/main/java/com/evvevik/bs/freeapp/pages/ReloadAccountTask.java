/*
 * Dismisses LoginPage's network problem dialog through its static dismissNetworkProblemDialog.
 */
package com.evvevik.bs.freeapp.pages;

final class ReloadAccountTask implements Runnable {
	final LoginPage controller;

	ReloadAccountTask(final LoginPage controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		LoginPage.dismissNetworkProblemDialog();
	}
}
