package com.evvevik.model;

/**
 * Until the setters run, id is -1, the strings are null and enabled is false.
 */
public final class ListEntry
{
	private int id = -1;					// entry ID
	private String code = null;				// entry code
	private String name = null;				// entry name
	private String description = null;		// entry description
	private boolean enabled = false;		// enabled entry flag
	
	/** Sets the entry ID */
	public final void setId( int id )
	{
		this.id = id;
	}
	
	/** Sets the entry code */
	public final void setCode( String code )
	{
		this.code = code;
	}
	
	/** Sets the entry name */
	public final void setName( String name )
	{
		this.name = name;
	}
	
	/** Sets the entry description */
	public final void setDescription( String description )
	{
		this.description = description;
	}
	
	/** Sets the enabled entry flag */
	public final void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}
}
