/*
 * PriceTable keeps price/rate points in insertion order and looks up a rate for a quoted price.
 * Callers add points with addPoint, then call interpolate with a buy or sell side. Both methods
 * synchronize on the table, so adding and looking up may run on different threads.
 */
package com.evvevik.model;

import java.util.ArrayList;
import java.util.Locale;

public final class PriceTable
{
	private String label = null;				// table label
	/**
	 * Never sorted; interpolate's scans assume callers add points in ascending price order.
	 */
	private ArrayList<PricePoint> points = null;// price point list
	
	public PriceTable()
	{
		points = new ArrayList<PricePoint>();
	}
	
	public final synchronized void addPoint( float price, float rate )	
	{
		PricePoint point = new PricePoint();
		point.price = price;
		point.rate = rate;
		
		points.add( point );
	}
	
	/** Returns the rate of the table entry matching the given price, or -1 if none */
	public final synchronized float interpolate( float price, boolean buy )
	{
		// Rounds to three decimals through a US-locale string so the decimal separator is always a
		// dot, e.g. 1.23456 becomes 1.235.
		float priceVal = Float.valueOf( String.format( Locale.US, "%.3f", 
				Float.valueOf( price )));
		
		if( points != null ) 
		{
			int len = points.size();
			
			if( len > 0 )
			{
				// Buy returns the first point priced at or above priceVal. Sell returns the first
				// point strictly above it. With points (1.0, a) and (2.0, b), a price of 1.5
				// yields b on either side.
				if( buy )
				{
					if( priceVal <= points.get( 0 ).price ) 
						return -1;
					
					if( priceVal == points.get( 0 ).price ) 
						return points.get( 1 ).rate;
						
					for( int i = 0 ; i < len ; ++i ) 
						if( priceVal <= points.get( i ).price ) 
							return points.get( i ).rate;
				}
				else
				{
					if( priceVal >= points.get( len - 1 ).price ) 
						return -1;
					
					if( priceVal == points.get( len - 1 ).price ) 
						return points.get( len - 1 ).rate;
						
					for( int i = 0 ; i < len ; ++i ) 
						if( priceVal < points.get( i ).price ) 
							return points.get( i ).rate;
				}
			}
		}
		
		return -1;
	}
	
	// INNER CLASSES
	
	private final class PricePoint
	{
		private float price = Float.NaN;		// price value
		private float rate = Float.NaN;			// rate value
	}
}
