/*
 * Plain static fields with no locking: both URLs stay null and both flags false until the
 * Application sets them.
 */
package com.evvevik.chartserver.config;

/**
 * Chart server settings that the Application sets at start.
 */
public final class ChartServerConfig {

	public static String chartImageUrl = null;
	public static String oneDayChartUrl = null;
	public static boolean debugMode = false;
	public static boolean offlineMode = false;
}
