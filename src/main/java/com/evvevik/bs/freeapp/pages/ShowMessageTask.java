/*
 * Runnable that shows the login page's progress message on whatever thread runs it.
 */
package com.evvevik.bs.freeapp.pages;

final class ShowMessageTask implements Runnable {
	final LoginPage owner;
	ShowMessageTask(LoginPage owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.showMessage();
	}
}
