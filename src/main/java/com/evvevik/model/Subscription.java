package com.evvevik.model;

public final class Subscription
{
	/**
	 * The int fields default to 0, so an unset count, start or end looks the same as a real zero;
	 * only ratio starts NaN.
	 */
	private int type;				// subscription type
	private int count;				// subscription count
	/**
	 * Nothing here checks that start is at most end.
	 */
	private int start;				// range start
	private int end;				// range end
	
	private String label;			// label text
	private float ratio = Float.NaN;// ratio value
	
	/** Sets the subscription type */
	public final void setType( int type )
	{
		this.type = type;
	}
	
	/** Sets the label text */
	public final void setLabel( String label )
	{
		this.label = label;
	}
	
	/** Sets the subscription count */
	public final void setCount( int count )
	{
		this.count = count;
	}
	
	/** Sets the range start */
	public final void setStart( int start )
	{
		this.start = start;
	}
	
	/** Sets the range end */
	public final void setEnd( int end )
	{
		this.end = end;
	}
	
	/** Sets the ratio value */
	public final void setRatio( float ratio )
	{
		this.ratio = ratio;
	}
}
