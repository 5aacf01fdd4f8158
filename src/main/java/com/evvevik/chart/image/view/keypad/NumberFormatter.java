/*
 * Formats a BigDecimal as a whole number in US style, e.g. 1234567 as 1,234,567 with grouping or
 * 1234567 without, and falls back to String.valueOf if formatting throws.
 */
package com.evvevik.chart.image.view.keypad;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public final class NumberFormatter {

	private final static char[] suffixes = 
	{
		'K',
		'M',
		'B',
		'T'
	};
	
	public static final String format(final BigDecimal value, boolean groupingUsed)
	{
		String valueString = null;
		try{
			final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMinimumFractionDigits(0);
			// With no fraction digits, values are rounded half-even, e.g. 2.5 prints 2 and 3.5
			// prints 4.
			nf.setMaximumFractionDigits(0);
			nf.setGroupingUsed(groupingUsed);
			valueString = nf.format(value);
		}
		catch(Exception ex)
		{
			valueString = String.valueOf(value);
		}
		return valueString;
	}
	
}
