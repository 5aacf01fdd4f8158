/*
 * Orders Order objects by status priority from OrderStatusColors.STATUS_PRIORITIES, smaller value
 * first. Equal priorities are broken by time, earliest first, using the updated time or, when that
 * is null or empty, the create time, in yyyy-MM-dd HH:mm:ss form.
 */
package com.evvevik.ayers.accountpage.sort;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.Order;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public final class GroupThenDateComparator 
implements Comparator
{
	/**
	 * Holds parse state, so an instance must not compare on two threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public final int compare(Object o1, Object o2)
	{
		return this.compareByGroupThenDate((Order)o1, (Order)o2);
	}

	private int compareByGroupThenDate(Order order1, Order order2)
	{
		int comparison = 0;

		String status1 = order1.getOrderStatus();
		String status2 = order2.getOrderStatus();

		// A status missing from the map yields null and the intValue call throws. Example:
		// priority 2 against 2 falls through to the date comparison.
		if(OrderStatusColors.STATUS_PRIORITIES.get(status1).intValue() > OrderStatusColors.STATUS_PRIORITIES.get(status2).intValue()) { comparison = 1; }
		else if(OrderStatusColors.STATUS_PRIORITIES.get(status1).intValue() < OrderStatusColors.STATUS_PRIORITIES.get(status2).intValue()) { comparison = -1; }
		else
		{
			// An empty updated time counts as absent; a null create time then makes parse throw
			// NullPointerException.
			String date1 = ((order1.getUpdatedTime() == null) || ("".equals(order1.getUpdatedTime()))) ? order1.getCreateTime() : order1.getUpdatedTime();
			String date2 = ((order2.getUpdatedTime() == null) || ("".equals(order2.getUpdatedTime()))) ? order2.getCreateTime() : order2.getUpdatedTime();

			Date dateObj1 = null;
			Date dateObj2 = null;
			
			try { dateObj1 = (Date) this.dateFormat.parse(date1); }
			catch(ParseException e) { }
			
			try { dateObj2 = (Date) this.dateFormat.parse(date2); }
			catch(ParseException e) { }
			
			// Either time failing to parse gives a tie rather than an exception.
			if((dateObj1 == null) || (dateObj2 == null)) { comparison = 0; }
			else
			{
				if(dateObj1.getTime() > dateObj2.getTime()) { comparison = 1; }
				else if(dateObj1.getTime() < dateObj2.getTime()) { comparison = -1; }
				else { comparison = 0; }
			}
		}

		return comparison;
	}
}
