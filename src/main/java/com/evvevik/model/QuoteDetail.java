package com.evvevik.model;

/**
 * Quote detail record; the strings start null, the prices start NaN and suspended starts false.
 */
public final class QuoteDetail
{
	private String symbol;				// quote symbol
	private String name;				// quote name
	private String exchange;			// exchange name
	private String sector;				// sector name
	
	private boolean suspended = false;	// trading halt flag
	
	// detailed price information:
	
	private float high = Float.NaN;		// high price value
	/**
	 * An unset price stays NaN, and any comparison with NaN is false, so check Float.isNaN before
	 * comparing prices.
	 */
	private float low = Float.NaN;		// low price value
	private float open = Float.NaN;		// open price value
	private float close = Float.NaN;	// close price value
	
	/** Sets the quote symbol */
	public final void setSymbol( String symbol )
	{
		this.symbol = symbol;
	}
	
	/** Sets the quote name */
	public final void setName( String name )
	{
		this.name = name;
	}
	
	/** Sets the trading halt flag */
	public final void setSuspended( boolean suspended )
	{
		this.suspended = suspended;
	}
	
	/** Sets the high price */
	public final void setHigh( float high )
	{
		this.high = high;
	}
	
	/** Sets the low price */
	public final void setLow( float low )
	{
		this.low = low;
	}
	
	/** Sets the open price */
	public final void setOpen( float open )
	{
		this.open = open;
	}
	
	/** Sets the exchange name */
	public final void setExchange( String exchange )
	{
		this.exchange = exchange;
	}
	
	/** Sets the sector name */
	public final void setSector( String sector )
	{
		this.sector = sector;
	}
	
	/** Sets the close price */
	public final void setClose( float close )
	{
		this.close = close;
	}
}
