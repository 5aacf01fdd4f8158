package com.evvevik.model;

/**
 * Open, high and low stay NaN and the strings stay null until set.
 */
public final class Candle
{
	private String code;				// candle type code
	/**
	 * The period is kept as text; nothing here parses it.
	 */
	private String date;				// candle period
	
	// price information:
	
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	
	/** Sets the candle type code */
	public final void setCode( String code )
	{
		this.code = code;
	}
	
	/** Sets the candle period */
	public final void setDate( String date )
	{
		this.date = date;
	}
	
	/** Sets the open price value */
	public final void setOpen( float open )
	{
		this.open = open;
	}
	
	/** Sets the high price value */
	public final void setHigh( float high )
	{
		this.high = high;
	}
	
	/** Sets the low price value */
	public final void setLow( float low )
	{
		this.low = low;
	}
}
