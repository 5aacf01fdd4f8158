/*
 * Holds fixed chart service URLs, ports 80 and 443, and connect and read timeouts of 60000 ms
 * each; startup passes an instance to ChartRegistry.register.
 */
package com.evvevik.chart.config;

import com.evvevik.lib.core.license.LibraryLicense;

public final class ChartConfig extends LibraryLicense {

	public final String imageChartUrl = "https://charts.example/servlets/MHImageChart".intern();
	public final String oneDayChartUrl = "https://charts.example/servlets/OneDayChartServlet".intern();
	public final String imageWrapperUrl = "https://xml.example/Snapshot/CCOG/ImageWrapper".intern();
	
	public final int httpPort = 80;
	public final int httpsPort = 443;
	
	public final int connectTimeout = 60000;
	public final int readTimeout = 60000;
}
