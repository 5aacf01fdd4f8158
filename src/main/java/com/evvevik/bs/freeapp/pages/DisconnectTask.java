/*
 * Opens the secondary connection through ConnectionManager, then sends a sell order built from the
 * broker id, quote user id and tgt that SessionManager currently holds.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.error.StatusException;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.RequestSender;
import com.evvevik.session.SessionManager;

final class DisconnectTask implements Runnable {
	final LoginPage controller;

	DisconnectTask(final LoginPage controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		ConnectionManager.getInstance().connectSecondary();
		try {
			RequestSender.getInstance().sendSellOrder(SessionManager.getInstance().getBrokerId(), 
					SessionManager.getInstance().getQuoteUserId(), 
					SessionManager.getInstance().getTgt());
		} catch (StatusException e) {
			// A StatusException from the send is only printed; the caller gets no signal that the
			// request failed.
			e.printStackTrace();
		}
	}
}
