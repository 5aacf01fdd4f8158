package com.evvevik.model;

import java.util.ArrayList;

public final class Section
{
	private String title = null;						// section title
	/**
	 * Created in the constructor, so getItems never returns null; it returns this list itself, and
	 * changes through it change the section.
	 */
	private ArrayList<BondDetails> items = null;		// section items
	
	public Section()
	{
		items = new ArrayList<BondDetails>();
	}
	
	/** Sets the section title */
	public final void setTitle( String title )
	{
		this.title = title;
	}
	
	/** Returns the section title */
	public final String getTitle()
	{
		return title;
	}
	
	/** Returns the section items */
	public final ArrayList<BondDetails> getItems()
	{
		return items;
	}
}
