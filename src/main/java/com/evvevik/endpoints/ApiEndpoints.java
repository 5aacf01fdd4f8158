/*
 * Holds endpoint URLs, port numbers, market codes and numeric limits as public final instance
 * fields. Every instance of this LibraryLicense subclass gets the same literal values. Calling
 * intern() on a string literal returns that same pooled string, and Integer.valueOf results are
 * unboxed into the int fields.
 */
package com.evvevik.endpoints;

import com.evvevik.lib.core.license.LibraryLicense;

public final class ApiEndpoints extends LibraryLicense {
    /**
     * quoteUrl and liteQuoteUrl hold the same address, so code using either field reaches the same
     * endpoint.
     */
    public final String quoteUrl = "https://feed.example/Xml/Secure/GetLiteQuote.ashx".intern();

    public final String liteQuoteUrl = "https://feed.example/Xml/Secure/GetLiteQuote.ashx".intern();

    public final String placeholderUrl = "".intern();

    public final String worldIndexUrl = "https://feed.example/Xml/DataFeed/GetWorldIndex.ashx".intern();

    public final String forexUrl = "https://feed.example/Xml/DataFeed/GetForex.ashx".intern();

    public final String metalUrl = "https://feed.example/Xml/DataFeed/GetMetal.ashx".intern();

    public final String stockNameSearchUrl = "https://feed.example/Xml/NamingService/GetStockNameSearch.ashx".intern();

    public final String sectorNameUrl = "https://feed.example/Xml/NamingService/GetSectorName.ashx".intern();

    public final String spreadUrl = "https://feed.example/Xml/DataFeed/GetSpread.ashx".intern();

    public final String localIndexNameUrl = "https://feed.example/Xml/NamingService/GetLocalIndexName.ashx".intern();

    public final String stockNameUrl = "https://feed.example/Xml/Secure/GetStockName.ashx".intern();

    public final String topRankSectorUrl = "https://feed.example/Xml/NamingService/GetTopRankSector.ashx".intern();

    public final String dqbUrl = "https://feed.example/Xml/Secure/GetDQB.ashx".intern();

    /**
     * From this field on, the path segment is written as upper-case XML. The literals are used
     * exactly as written.
     */
    public final String cbbcCalledUrl = "https://feed.example/XML/DataFeed/CBBCCalled.ashx".intern();

    /**
     * Each of the URL fields that follow is paired with a port. 443 is the default HTTPS port,
     * matching the https scheme of its URL.
     */
    public final int cbbcCalledPort = Integer.valueOf(443);

    public final String cbbcUnderlyingUrl = "https://feed.example/XML/DataFeed/CBBCUnderlyingOutstanding.ashx".intern();

    public final int cbbcUnderlyingPort = Integer.valueOf(443);

    public final String sectorRankingUrl = "https://feed.example/XML/DataFeed/SectorRanking.ashx".intern();

    public final int sectorRankingPort = Integer.valueOf(443);

    public final String sectorConstiUrl = "https://feed.example/XML/DataFeed/SectorConsti.ashx".intern();

    public final int sectorConstiPort = Integer.valueOf(443);

    /**
     * The two bmp endpoints use a different host from all the other URLs in this class.
     */
    public final String bmpQuoteUrl = "https://bmp-feed.example/Xml/Secure/GetBMPQuote.ashx".intern();

    public final int bmpQuotePort = Integer.valueOf(443);

    public final String bmpTopRankUrl = "https://bmp-feed.example/Xml/Secure/GetBMPTopRank.ashx".intern();

    public final int bmpTopRankPort = Integer.valueOf(443);

    public final String timeUrl = "https://feed.example/Xml/StaticInfo/GetTime.ashx".intern();

    public final int retryCount = Integer.valueOf(20);

    public final String bsMarketCode = "BS".intern();

    public final String bmpMarketCode = "BMP".intern();

    public final int batchLimit = Integer.valueOf(100000);

    /**
     * Read as milliseconds, as the name says, 60000 is one minute.
     */
    public final int timeoutMillis = Integer.valueOf(60000);

}
