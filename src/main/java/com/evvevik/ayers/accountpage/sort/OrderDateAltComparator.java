/*
 * Sorts Order objects by time, earliest first. Each order's time is its updated time, or its
 * create time when the updated time is null or empty, parsed as yyyy-MM-dd HH:mm:ss. Any pair
 * where either time fails to parse compares as equal.
 */
package com.evvevik.ayers.accountpage.sort;

import com.evvevik.ayers.response.Order;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public final class OrderDateAltComparator
implements Comparator 
{
	/**
	 * Shared parse state: one comparator must not be used from two threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public final int compare(Object o1, Object o2)
	{
		return this.compareByDate((Order)o1, (Order)o2);
	}
	
	private int compareByDate(Order order1, Order order2)
	{
		int comparison = 0;
		
		// A null create time reached here makes parse throw NullPointerException, which is not
		// caught.
		String date1 = ((order1.getUpdatedTime() == null) || ("".equals(order1.getUpdatedTime()))) ? order1.getCreateTime() : order1.getUpdatedTime();
		String date2 = ((order2.getUpdatedTime() == null) || ("".equals(order2.getUpdatedTime()))) ? order2.getCreateTime() : order2.getUpdatedTime();
		
		Date dateObj1 = null;
		Date dateObj2 = null;
		
		try 
		{ 
			dateObj1 = (Date) this.dateFormat.parse(date1); 
		}
		catch(ParseException e) 
		{ 
		}
		
		try 
		{ 
			dateObj2 = (Date) this.dateFormat.parse(date2); 
		}
		catch(ParseException e) 
		{ 
		}
		
		// Example: "2020-01-01 10:00:00" against an unparseable string gives 0, not an exception.
		if((dateObj1 == null) || (dateObj2 == null)) 
		{ 
			comparison = 0; 
		}
		else
		{
			if(dateObj1.getTime() > dateObj2.getTime()) 
			{ 
				comparison = 1; 
			}
			else if(dateObj1.getTime() < dateObj2.getTime()) 
			{ 
				comparison = -1; 
			}
			else 
			{ 
				comparison = 0; 
			}
		}
		
		return comparison;
	}
}
