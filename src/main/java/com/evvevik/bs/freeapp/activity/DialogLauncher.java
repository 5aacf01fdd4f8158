/*
 * Shows a RootedDeviceDialog with the given text, then dismisses the activity's progress dialog.
 * Closing the dialog hands control to DialogDismissHandler, which starts loading.
 */
package com.evvevik.bs.freeapp.activity;

import android.app.Activity;

import com.evvevik.bs.freeapp.disclaimer.RootedDeviceDialog;

final class DialogLauncher implements Runnable{
	final FreeAppActivity activity;
	private final String dialogContent;
	private final Activity activityContext;

	DialogLauncher(FreeAppActivity activity, Activity activityContext, String dialogContent) {
		this.activity = activity;
		this.activityContext = activityContext;
		this.dialogContent = dialogContent;
	}

	@Override
	public final void run(){
		RootedDeviceDialog d = new RootedDeviceDialog(activityContext, dialogContent);
		d.setOnDismissListener(new DialogDismissHandler(this));
		d.show();
		activity.dismissProgressDialog();
	}

}
