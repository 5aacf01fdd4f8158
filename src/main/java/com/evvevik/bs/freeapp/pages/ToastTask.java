/*
 * Runnable that shows its message as a toast in the page's activity, then dismisses the page's
 * progress message.
 */
package com.evvevik.bs.freeapp.pages;

import android.widget.Toast;

final class ToastTask implements Runnable {
	final LoginPage owner;
	private final String message;
	ToastTask( LoginPage owner, String message ) {
		this.owner = owner;
		this.message = message;
	}
	@Override
	public final void run() {
		Toast.makeText(owner.activity, message, 5000).show();
		owner.dismissMessage();
	}
}
