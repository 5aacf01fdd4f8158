/*
 * When the dialog it listens to is dismissed, sets the launching activity's loginStarted flag to
 * true and only then calls its startLoadingTask.
 */
package com.evvevik.bs.freeapp.activity;

import android.content.DialogInterface;

final class DialogDismissHandler implements DialogInterface.OnDismissListener {
	final DialogLauncher launcher;

	DialogDismissHandler(DialogLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		launcher.activity.loginStarted.set(true);
		launcher.activity.startLoadingTask();
	}

}
