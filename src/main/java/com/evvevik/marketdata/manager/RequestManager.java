/*
 * Builds request URLs for chart images, quotes, index names and market data, and runs each request
 * as a task on a newly started thread, so every method returns before any response arrives. Chart
 * URLs carry a key made by hashing the server time between fixed strings and upper-casing the
 * result. The instance fields hold the most recently created task of each kind. Starting a new
 * request replaces that reference without stopping an earlier task.
 */
package com.evvevik.marketdata.manager;

import com.evvevik.d.config.ChartConfig;
import com.evvevik.d.config.ServiceUrls;
import com.evvevik.d.net.ForexRefreshTask;
import com.evvevik.d.net.ImageLoaderTask;
import com.evvevik.d.net.IndexRefreshTask;
import com.evvevik.d.net.MapFetchTask;
import com.evvevik.d.net.ParsedFetchTask;
import com.evvevik.d.net.ParsedRowTask;
import com.evvevik.d.net.QuoteRefreshTask;
import com.evvevik.d.net.RefreshTask;
import com.evvevik.d.net.SectorRefreshTask;
import com.evvevik.d.xml.IndexXmlHandler;
import com.evvevik.d.xml.MarketDataHandler;
import com.evvevik.d.xml.QuoteXmlHandler;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.hash.SignatureHasher;

import java.util.ArrayList;

public final class RequestManager {
    private static RequestManager instance = null;
    private MapFetchTask quoteRequest = null;
    private QuoteRefreshTask sectorRequest = null;
    private RefreshTask indexRequest = null;
    private SectorRefreshTask forexRequest = null;
    private ForexRefreshTask metalRequest = null;
    private ParsedFetchTask stockSearchRequest = null;
    private ImageLoaderTask chartRequest = null;
    private IndexRefreshTask tickerRequest = null;
    private ParsedRowTask batchQuoteRequest = null;
    private String dataUrl = "";
    /**
     * URL of the latest chart request, set by both chart methods.
     */
    private String lastUrl = "";

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Languages map to the lang parameter as tc to 1, sc to 2 and jp to 3. Anything else,
     * including en or null, maps to 0.
     */
    public final void requestChart(final String stockCode, final String language, final int width, final int height) {
        String langCode;
        if ("tc".equals(language)) {
            langCode = "1";
        }
        else if ("sc".equals(language)) {
            langCode = "2";
        }
        else if ("jp".equals(language)) {
            langCode = "3";
        }
        else {
            langCode = "0";
        }
        // The server time is used only inside the key here; unlike requestIndexChart, this URL has
        // no t parameter.
        final String serverTime = AndroidHelper.getServerTime();
        final StringBuilder sb = new StringBuilder(String.valueOf(ChartConfig.chartImageUrl));
        final String url = sb.append("sid=").append(stockCode).append("&cmode=").append("1").append("&cperiod=").append(String.valueOf(2000101)).append("&ctype=6&cwidth=").append(width).append("&cheight=").append(height).append("&fsize=12&lang=").append(langCode).append("&vol=0&tstyle=-1&intTech1=0&it1p1=&it1p2=&it1p3=&it1p4=&it1p5=&cr=108&key=").append(SignatureHasher.hash("SALT_PREFIX" + serverTime + "SALT_SUFFIX").toUpperCase()).toString();
        this.chartRequest = new ImageLoaderTask(ChartConfig.debugMode, url);
        // Only this chart request records its stock code on the task.
        this.chartRequest.setStockCode(stockCode);
        this.lastUrl = url;
        if (this.chartRequest != null) {
            new Thread(this.chartRequest).start();
        }
    }

    /**
     * firstPeriod selects cperiod 1000101 with cmode 1, otherwise cperiod 2000101 with cmode 2.
     * For example, stockCode 700 becomes sid=00700.
     */
    public final void requestIndexChart(final boolean firstPeriod, final int stockCode, final int width, final int height) {
        String period;
        if (firstPeriod) {
            period = "1000101";
        }
        else {
            period = "2000101";
        }
        String chartMode;
        if (firstPeriod) {
            chartMode = "1";
        }
        else {
            chartMode = "2";
        }
        final String serverTime = AndroidHelper.getServerTime();
        final String key = SignatureHasher.hash("SALT_PREFIX" + serverTime + "SALT_SUFFIX");
        final StringBuilder sb = new StringBuilder(String.valueOf(ChartConfig.oneDayChartUrl));
        // Stock codes are zero-padded to five digits
        final String url = sb.append("sid=").append(String.format("%05d", Integer.valueOf(stockCode))).append("&cmode=").append(chartMode).append("&cperiod=").append(period).append("&ctype=9&cwidth=").append(width).append("&cheight=").append(height).append("&tstyle=-1&ystyle=0&cr=108&xstyle=0&pc=1&t=").append(serverTime).append("&key=").append(key.toUpperCase()).toString();
        this.chartRequest = new ImageLoaderTask(ChartConfig.offlineMode, url);
        this.lastUrl = url;
        if (this.chartRequest != null) {
            new Thread(this.chartRequest).start();
        }
    }


    /**
     * Static, and its task is kept in no field, so several quote requests can run at once. Stock
     * codes 5 and 700 give &id=5.HK,700.HK, and types a and b give &type=a,b. Empty lists give
     * &id= and &type= with no values.
     */
    public static void requestQuotes(final int brokerId, final String user, final String target, final String language, final boolean realtime, final ArrayList<String> stockCodes, final ArrayList<String> types) {
        final QuoteXmlHandler quoteXmlHandler = new QuoteXmlHandler();
        // realtime is sent as 1 or 0 and brokerId as its decimal text; the other values are
        // appended as given.
        final String baseUrl = ServiceUrls.liteQuoteUrl + "a=2&lang=" + language + "&b=" + String.valueOf(brokerId) + "&u=" + user + "&tgt=" + target + "&service=MTGetQuote-Android&realtime=" + (realtime ? "1" : "0");
        String idParam = "&id=";
        final int size = stockCodes.size();
        for (int i = 0; i < size; ++i) {
            if (i != size - 1) {
                idParam = idParam + stockCodes.get(i) + ".HK,";
            }
            else {
                idParam = idParam + stockCodes.get(i) + ".HK";
            }
        }
        final String urlWithIds = baseUrl + idParam;
        String typeParam = "&type=";
        final int typeCount = types.size();
        for (int j = 0; j < typeCount; ++j) {
            if (j != typeCount - 1) {
                typeParam = typeParam + types.get(j) + ",";
            }
            else {
                typeParam = typeParam + types.get(j);
            }
        }
        // The parsed results go to a fresh QuoteXmlHandler made for this request.
        final ParsedRowTask parsedRowTask = new ParsedRowTask(ServiceUrls.liteQuoteSecure, urlWithIds + typeParam, quoteXmlHandler);
        new Thread(parsedRowTask).start();
    }

    public final void requestWorldIndices() {
        // Fetches market data from the spread service with a new MarketDataHandler;
        // MarketDataStore calls this when it has no price map.
        this.quoteRequest = new MapFetchTask(ServiceUrls.spreadSecure, ServiceUrls.spreadUrl, new MarketDataHandler());
        new Thread(this.quoteRequest).start();
    }

    public final void requestSectorList(final String language) {
        // Appends lang= and the given code to the index name URL; MarketDataStore calls this when
        // it has no quote list.
        this.stockSearchRequest = new ParsedFetchTask(ServiceUrls.localIndexNameSecure, ServiceUrls.localIndexNameUrl + "lang=" + language, new IndexXmlHandler());
        new Thread(this.stockSearchRequest).start();
    }
}
