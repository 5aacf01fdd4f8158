package com.evvevik.model;

/**
 * Descriptive quote fields; the strings start null and the separator starts as a space until set.
 */
public final class QuoteInfo
{
	private String code = null;			// quote code
	private String name = null;			// full name
	private String market = null;		// market name
	private String currency = null;		// currency name
	private String type = null;			// quote type
	private char separator = ' ';		// price separator
	private String note = null;			// other information
	
	/**
	 * Starts false.
	 */
	private boolean enabled = false;	// enabled stock flag
	
	/** Sets the quote code */
	public final void setCode( String code )
	{
		this.code = code;
	}
	
	/** Sets the quote full name */
	public final void setName( String name )
	{
		this.name = name;
	}
	
	/** Sets the quote market name */
	public final void setMarket( String market )
	{
		this.market = market;
	}
	
	/** Sets the quote currency name */
	public final void setCurrency( String currency )
	{
		this.currency = currency;
	}
	
	/** Sets the quote type */
	public final void setType( String type )
	{
		this.type = type;
	}
	
	/** Sets the price separator */
	public final void setSeparator( char separator )
	{
		this.separator = separator;
	}
	
	/** Sets the note information */
	public final void setNote( String note )
	{
		this.note = note;
	}
}
