/*
 * Periodic task run every 5 s on the activity's scheduler thread, sending a quote request built
 * from the broker id resource plus the session's quote user id and getTgt value.
 */
package com.evvevik.mtrader.gui.ashare.activity;

import android.content.res.Resources;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.session.SessionManager;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.dispatch.RequestDispatcher;

final class QuoteRefreshTask implements Runnable {

	final AShareQuoteMainActivity activity;

	QuoteRefreshTask(AShareQuoteMainActivity aShareQuoteMainActivity) {
		activity = aShareQuoteMainActivity;
	}

	@Override
	public final void run() {
		// An exception escaping run would cancel all later scheduled runs, so these three types
		// are caught and printed and the next tick still fires.
		try {
			RequestDispatcher.getInstance().sendQuoteRequest(
					activity.getResources().getInteger(R.integer.int_broker_id),
					SessionManager.getInstance().getQuoteUserId(),
					SessionManager.getInstance().getTgt());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
}
