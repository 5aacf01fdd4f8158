package com.evvevik.locale;

/** Argument error holder class */
public final class ArgumentErrorHolder
{
	private static ArgumentErrorHolder instance = null;	// singleton instance
	
	private IllegalArgumentException error = null;		// illegal argument error
	
	/** Returns a singleton instance */
	public static synchronized ArgumentErrorHolder getInstance()
	{
		if( instance == null )
			instance = new ArgumentErrorHolder();
		
		return instance;
	}
	
	/** Returns the stored illegal argument error */
	public final synchronized IllegalArgumentException getError()
	{
		// One exception object is created on first use and returned to every caller, so its stack
		// trace is the one from that first call.
		if( error == null )
			error = new IllegalArgumentException();
		
		return error;
	}
}
