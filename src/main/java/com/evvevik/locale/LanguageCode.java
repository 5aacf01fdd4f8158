package com.evvevik.locale;

/** Language code class */
public final class LanguageCode
{
	private static LanguageCode instance = null;	// singleton instance
	
	/** Returns a singleton instance */
	public static synchronized LanguageCode getInstance()
	{
		if( instance == null )
			instance = new LanguageCode();
		
		return instance;
	}
	
	/** 
	 * Returns the language code of a given language ID
	 * @throws IllegalArgumentException when the given language ID is invalid
	 */
	public static String codeOf( final byte id ) throws IllegalArgumentException
	{
		// This initial value is never returned, because each valid ID from 1 to 4 sets code and
		// every other ID throws.
		String code = "en";
		
		switch( id )
		{
			case 1:
				code = "en";
				break;
			case 2:
				code = "tc";
				break;
			case 3:
				code = "sc";
				break;
			case 4:
				code = "jp";
				break;
			default:
				// Every invalid ID throws the same shared exception instance.
				throw ArgumentErrorHolder.getInstance().getError();
		}
		
		return code;
	}
}
