package com.evvevik.model;

public final class Sample
{
	/**
	 * NaN and -1 remain until the setters run.
	 */
	private float value = Float.NaN;				// sample value
	private long time = -1;							// sample time
	
	/** Sets the sample value */
	public final void setValue( float value )
	{
		this.value = value;
	}
	
	/** Sets the sample time */
	public final void setTime( long time )
	{
		this.time = time;
	}
}
