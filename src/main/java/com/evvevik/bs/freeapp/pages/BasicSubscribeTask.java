/*
 * Runs on a background thread to open the primary connection through ConnectionManager and then
 * send a buy order carrying the session's broker id, quote user id and tgt, all read from
 * SessionManager; a StatusException from the send is only printed and never reaches the thread's
 * starter.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.session.SessionManager;

final class BasicSubscribeTask implements Runnable
{
	final SecondPasswordPage owner;

	BasicSubscribeTask(SecondPasswordPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		ConnectionManager.getInstance().connectPrimary();

		try
		{
			RequestSender.getInstance().sendBuyOrder(
					SessionManager.getInstance().getBrokerId(),
					SessionManager.getInstance().getQuoteUserId(),
					SessionManager.getInstance().getTgt());
		}
		catch (StatusException e)
		{
			e.printStackTrace();
		}
	}
}
