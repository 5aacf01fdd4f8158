package com.evvevik.model;

/**
 * Quote summary record; the strings start null and every price field starts NaN.
 */
public final class QuoteSummary
{
	private String code = null;					// quote code
	private String name = null;					// quote name
	private String market = null;				// market name
	private String currency = null;				// currency name
	private String remark = null;				// other information
	
	// price information:
	
	private float last = Float.NaN;
	/**
	 * Change and percent are stored as given; nothing here keeps them in line with last and
	 * previousClose.
	 */
	private float change = Float.NaN;
	private float changePercent = Float.NaN;
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	private float previousClose = Float.NaN;
	
	/** Sets the quote code */
	public final void setCode( String code )
	{
		this.code = code;
	}
	
	/** Sets the quote name */
	public final void setName( String name )
	{
		this.name = name;
	}
	
	/** Sets the market name */
	public final void setMarket( String market )
	{
		this.market = market;
	}
	
	/** Sets the currency name */
	public final void setCurrency( String currency )
	{
		this.currency = currency;
	}
	
	/** Sets the other information */
	public final void setRemark( String remark )
	{
		this.remark = remark;
	}
	
	/** Sets the last price value */
	public final void setLast( float last )
	{
		this.last = last;
	}
	
	/** Sets the change value */
	public final void setChange( float change )
	{
		this.change = change;
	}
	
	/** Sets the change percentage */
	public final void setChangePercent( float changePercent )
	{
		this.changePercent = changePercent;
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
	
	/** Sets the previous close price value */
	public final void setPreviousClose( float previousClose )
	{
		this.previousClose = previousClose;
	}
}
