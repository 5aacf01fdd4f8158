/*
 * Mutable static settings: a cache interval of 60,000 ms (1 × 60 × 1000), two chart URL prefixes
 * ending in '?', and debug and offline switches.
 */
package com.evvevik.d.config;

public final class ChartConfig {
	public static long cacheDurationMs = 1 * 60 * 1000;
	public static String chartImageUrl = "http://charts.datafeed.example/servlets/MHImageChart?";
	public static String oneDayChartUrl = "http://charts.datafeed.example/servlets/OneDayChartServlet?";
	public static boolean debugMode = false;
	public static boolean offlineMode = false;
}
