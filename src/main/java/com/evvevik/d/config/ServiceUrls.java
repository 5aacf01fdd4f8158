/*
 * Mutable static endpoints for the XML data feed, each paired with a secure flag that is true
 * exactly when its URL uses https. A FetchTask built with secure true casts its connection to
 * HttpsURLConnection, so a URL and its flag have to be changed together.
 */
package com.evvevik.d.config;

public final class ServiceUrls {
	public static String spreadUrl = "http://xml.datafeed.example/Xml/DataFeed/GetSpread.ashx";
	public static String worldIndexUrl = "https://xml.datafeed.example/Xml/DataFeed/GetWorldIndex.ashx";
	/**
	 * URLs ending in '?' are prefixes that a query string can follow directly; the spread and
	 * world-index URLs have no such ending.
	 */
	public static String forexUrl = "https://xml.datafeed.example/Xml/DataFeed/GetForex.ashx?";
	
	public static String sectorNameUrl = "https://xml.datafeed.example/Xml/NamingService/GetSectorName.ashx?";
	public static String localIndexNameUrl = "http://xml.datafeed.example/Xml/NamingService/GetLocalIndexName.ashx?";
	public static String stockNameSearchUrl = "https://xml.datafeed.example/Xml/NamingService/GetStockNameSearch.ashx?";
	
	public static String liteQuoteUrl = "https://xml.datafeed.example/Xml/Secure/GetLiteQuote.ashx?";
	public static String metalUrl = "https://xml.datafeed.example/Xml/DataFeed/GetMetal.ashx?";
	
	public static boolean spreadSecure = false;
	public static boolean worldIndexSecure = true;
	public static boolean forexSecure = true;
	public static boolean sectorNameSecure = true;
	public static boolean localIndexNameSecure = false;
	public static boolean stockNameSearchSecure = true;
	public static boolean liteQuoteSecure = true;
	public static boolean metalSecure = true;
}
