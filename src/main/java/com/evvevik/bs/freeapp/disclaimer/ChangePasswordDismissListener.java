/*
 * Clears the owning change-password dialog's progress reference when the progress dialog is
 * dismissed, so the next confirm creates a fresh one.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.content.DialogInterface;

final class ChangePasswordDismissListener implements DialogInterface.OnDismissListener {
	final ChangePasswordDialog dialog;
	
	ChangePasswordDismissListener(ChangePasswordDialog dialog){
		this.dialog = dialog;
	}

	public final void onDismiss(DialogInterface dialog) {
		this.dialog.progressDialog = null;
	}
}
