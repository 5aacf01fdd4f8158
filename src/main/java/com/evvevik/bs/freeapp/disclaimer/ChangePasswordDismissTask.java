/*
 * Runs on the dialog's handler after a connect event. It closes and clears any progress dialog,
 * notifies the dismiss callback, then dismisses the dialog, which unregisters its listeners.
 */
package com.evvevik.bs.freeapp.disclaimer;

final class ChangePasswordDismissTask implements Runnable{
	final ChangePasswordDialog dialog;
	
	ChangePasswordDismissTask(ChangePasswordDialog dialog){
		this.dialog = dialog;
	}

	public final void run() {
		if (this.dialog.progressDialog != null) {
        	this.dialog.progressDialog.dismiss();
            this.dialog.progressDialog = null;
        }
		
		this.dialog.callback.onDismissed();
		this.dialog.dismiss();
	}
}
