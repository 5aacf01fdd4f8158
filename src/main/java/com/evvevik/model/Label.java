package com.evvevik.model;

/**
 * Code and name stay null until their setters run.
 */
public final class Label
{
	private String code = null;				// label code
	private String name = null;				// label name
	
	/** Sets the label code */
	public final void setCode( String code )
	{
		this.code = code;
	}
	
	/** Sets the label name */
	public final void setName( String name )
	{
		this.name = name;
	}
}
