/*
 * Opens the primary connection through ConnectionManager, then sends a buy order built from the
 * broker id, quote user id and tgt that SessionManager currently holds.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.error.StatusException;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.RequestSender;
import com.evvevik.session.SessionManager;

final class ConnectTask implements Runnable {
	final LoginPage controller;   

	ConnectTask(final LoginPage controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		ConnectionManager.getInstance().connectPrimary();
		try {
			RequestSender.getInstance().sendBuyOrder(SessionManager.getInstance().getBrokerId(), 
					SessionManager.getInstance().getQuoteUserId(), 
					SessionManager.getInstance().getTgt());
		} catch (StatusException e) {
			// A StatusException from the send is only printed; the caller gets no signal that the
			// request failed.
			e.printStackTrace();
		}
	}
}
