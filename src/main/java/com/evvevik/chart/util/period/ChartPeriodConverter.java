/*
 * Stateless converter reached through one shared instance.
 */
package com.evvevik.chart.util.period;

/**
 * Turns the two period levels of the chart screen into the servlet's cperiod value: "1" for an
 * intraday chart or "2" for a history chart, then "00", then the two levels as two digits each.
 * Levels 11 and 9 of a history chart give "2001109".
 */
public final class ChartPeriodConverter {

	private static final ChartPeriodConverter instance = new ChartPeriodConverter();

	public static ChartPeriodConverter getInstance() {
		return instance;
	}

	private ChartPeriodConverter() {
	}

	public final String toImageChartPeriod(boolean isIntraday, byte periodCase, byte period) {
		StringBuilder sb = new StringBuilder(7);
		// Intraday with levels 3 and 12 gives 1000312.
		sb.append(isIntraday ? '1' : '2').append("00");
		// The padding covers only 0 to 99. Level 3 becomes 03, a negative byte gets the 0 in front
		// of its minus sign, and a level of 100 or more adds a digit.
		if (periodCase < 10) {
			sb.append('0');
		}
		sb.append(periodCase);
		if (period < 10) {
			sb.append('0');
		}
		sb.append(period);
		return sb.toString();
	}
}
