/*
 * When the dialog from AlertDialogTask is closed, reaches the LoginPage through the task, clears
 * its loginInProgress flag and then shows the disclaimer.
 */
package com.evvevik.bs.freeapp.pages;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnDismissListener {
	final AlertDialogTask task;

	AlertDismissListener(final AlertDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		task.controller.loginInProgress.set(false);
		task.controller.showDisclaimer();
	}
}
