package com.evvevik.ayers.accountpage.sort;

import com.evvevik.ayers.response.Order;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Sorts sell ("S") before buy ("B") before orders with neither flag, and same-side pairs tie. Only
 * pairs where both flags are neither value fall back to date order. Both arguments must be Order.
 */
public final class SideThenDateComparator
implements Comparator 
{
	/**
	 * SimpleDateFormat is not thread-safe, so one comparator instance must not be used from
	 * several threads.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public final int compare(Object o1, Object o2)
	{
		return this.compareBySideThenDate((Order)o1, (Order)o2);
	}

	private int compareBySideThenDate(Order order1, Order order2)
	{
		int comparison = 0;

		String bsFlag1 = order1.getBsFlag();
		String bsFlag2 = order2.getBsFlag();

		int rank1 = "S".equals(bsFlag1) ? 0 : ("B".equals(bsFlag1) ? 1 : 2);
		int rank2 = "S".equals(bsFlag2) ? 0 : ("B".equals(bsFlag2) ? 1 : 2);

		if(rank1 != rank2) { comparison = (rank1 < rank2) ? -1 : 1; }
		else if(rank1 < 2) { comparison = 0; }
		else
		{
			// Uses the update time if set. A null or empty value falls back to the creation time.
			String date1 = ((order1.getUpdatedTime() == null) || ("".equals(order1.getUpdatedTime()))) ? order1.getCreateTime() : order1.getUpdatedTime();
			String date2 = ((order2.getUpdatedTime() == null) || ("".equals(order2.getUpdatedTime()))) ? order2.getCreateTime() : order2.getUpdatedTime();

			Date dateObj1 = null;
			Date dateObj2 = null;
			
			try { dateObj1 = (Date) this.dateFormat.parse(date1); }
			catch(ParseException e) { }
			
			try { dateObj2 = (Date) this.dateFormat.parse(date2); }
			catch(ParseException e) { }
			
			// An unparseable time sorts after a parseable one instead of throwing.
			if((dateObj1 == null) && (dateObj2 == null)) { comparison = 0; }
			else if(dateObj1 == null) { comparison = 1; }
			else if(dateObj2 == null) { comparison = -1; }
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
