package com.evvevik.snapshot;

import com.evvevik.dispatch.ClockManager;

/** Background task that triggers the clock manager's server time fetch */
public final class InitTask implements Runnable
{
	@Override
	public final void run()
	{
		try
		{
			// The instance is created before the static fetch runs; any failure is only printed.
			ClockManager.getInstance();
			ClockManager.fetchServerTime();
		}
		catch( Exception exception )
		{
			exception.printStackTrace();
		}
	}
}
