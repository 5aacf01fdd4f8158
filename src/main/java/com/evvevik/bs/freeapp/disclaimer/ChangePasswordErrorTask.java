/*
 * Runs on the dialog's handler after an order event. It closes and clears any progress dialog,
 * dismisses the change-password dialog, which also unregisters its listeners, and shows the error
 * text as a toast. Unlike the dismiss task, it never calls the dismiss callback.
 */
package com.evvevik.bs.freeapp.disclaimer;

import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.util.helper.AndroidHelper;

final class ChangePasswordErrorTask implements Runnable {
	final ChangePasswordDialog dialog;
	private final ErrorMessage response;
	
	ChangePasswordErrorTask(ChangePasswordDialog dialog, ErrorMessage response){
		this.dialog = dialog;
		this.response = response;
	}

	public final void run() {
		if (this.dialog.progressDialog != null) {
        	this.dialog.progressDialog.dismiss();
            this.dialog.progressDialog = null;
        }
		
		this.dialog.dismiss();
		AndroidHelper.showToast(this.dialog.context, response.getMessage());
	}
}
