package com.evvevik.config;

import com.evvevik.lib.core.license.LibraryLicense;

/**
 * Holds the config for the app.
 */
public final class AppConfig extends LibraryLicense {

    /**
     * Brand id sent with every request
     */
    public static final int appId = Integer.valueOf(104);

    /**
     * Attributes for the static api urls
     */
    public final String xmlBaseUrl = "https://xml.quotes.example/mobile/1_0"
            .intern();
    /**
     * One of these two codes becomes the market segment of every api url.
     */
    public final String hkMarketCode = "BSHK"
            .intern();
    public final String cnMarketCode = "BSCN"
            .intern();

    /**
     * Constructor.
     */
    public AppConfig() {
        // appId is passed to the license base class and is also sent as b in every url.
        super("com.evvevik.brightsmart.mtrader.activity", appId);
    }
}
