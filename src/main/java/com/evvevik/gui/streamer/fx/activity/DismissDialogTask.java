/*
 * Runnable that closes the activity's progress dialog if it is still showing; onResult posts it to
 * the UI handler.
 */
package com.evvevik.gui.streamer.fx.activity;

final class DismissDialogTask implements Runnable {

	final StreamingFXPageActivity activity;

	DismissDialogTask(StreamingFXPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
