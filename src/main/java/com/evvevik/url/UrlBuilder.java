package com.evvevik.url;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.config.AppConfig;
import com.evvevik.config.holder.ConfigHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A static builder for the A-share web page urls.
 */
public final class UrlBuilder {

    /**
     * Gets the base URL for querying API.
     *
     * @param isCn     true to use the HK market code, false for the CN market code
     * @param language the language used for the service
     * @return the base url
     * @throws LibraryNotLoadedException the Library not loaded exception
     */
    private static StringBuffer getBaseUrl(boolean isCn, String language)
            throws LibraryNotLoadedException {
        // The cast requires the holder's loaded library to be an AppConfig.
        AppConfig config = (AppConfig) ConfigHolder.getInstance()
                .getConfig();
        // Shape is <xmlBaseUrl>/<market code>/<language>/. The trailing slash lets callers append
        // the service path directly.
        return new StringBuffer().append(config.xmlBaseUrl).append("/")
                .append(isCn ? config.hkMarketCode : config.cnMarketCode).append("/")
                .append(language).append("/");
    }

    /**
     * Appends the platform, brand and user parameters to the url.
     */
    private static void getCredentials(StringBuffer url, String id, String secret) {
        // Every parameter, the last included, ends with '&', so callers append their next
        // parameter without a separator. A null id or secret is sent as -1, and a=2 is sent only
        // when a secret is present. With id "u1" and a null secret this gives
        // platform=ANDROID&b=104&u=u1&tgt=-1&a=-1&.
        url.append("platform=ANDROID");
        url.append("&");
        url.append("b=");
        url.append(AppConfig.appId);
        url.append("&");
        url.append("u=");
        url.append(id == null ? "-1" : id);
        url.append("&");
        url.append("tgt=");
        url.append(secret == null ? "-1" : secret);
        url.append("&");
        url.append(secret != null ? "a=2" : "a=-1");
        url.append("&");
    }

    /**
     * Gets the quote url.
     *
     * @param id       the user id
     * @param secret   the user secret
     * @param isCn     true to use the HK market code, false for the CN market code
     * @param language the language
     * @param code     the stock code
     * @param modules  the modules required in the returning Xml
     * @return the quote url
     * @throws LibraryNotLoadedException the Library not loaded exception
     */
    public static String getQuoteUrl(String id, String secret, boolean isCn,
                                     String language, int code, ArrayList<String> modules)
            throws LibraryNotLoadedException {
        // Result is base + AShares/Quote?<credentials>id=<code>.SH&module=<list>. For code 600000
        // the id is 600000.SH. Because code is an int, it carries no leading zeros.
        StringBuffer url = getBaseUrl(isCn, language);
        url.append("AShares");
        url.append("/");
        url.append("Quote");
        url.append("?");
        getCredentials(url, id, secret);
        url.append("id=");
        url.append(code).append(".SH");
        url.append("&");
        url.append("module=");
        // Modules are joined with commas and no trailing comma. An empty list leaves module= with
        // no value, and a null list throws NullPointerException.
        Iterator<String> moduleIterator = modules.iterator();
        while (moduleIterator.hasNext()) {
            url.append(moduleIterator.next());
            if (moduleIterator.hasNext()) {
                url.append(",");
            }
        }
        return url.toString();
    }

    /**
     * TopRank url with sector and category before the modules. A null sector or category is
     * appended as the text "null".
     */
    public static String getTopRankUrl(String id, String secret, boolean isCn, String language, String sector, String category, ArrayList<String> modules)
            throws LibraryNotLoadedException {
        StringBuffer url = getBaseUrl(isCn, language);
        url.append("AShares");
        url.append("/");
        url.append("TopRank");
        url.append("?");
        getCredentials(url, id, secret);

        url.append("sector=");
        url.append(sector);
        url.append("&");
        url.append("category=");
        url.append(category);
        url.append("&");
        url.append("module=");
        Iterator<String> moduleIterator = modules.iterator();
        while (moduleIterator.hasNext()) {
            url.append(moduleIterator.next());
            if (moduleIterator.hasNext()) {
                url.append(",");
            }
        }
        return url.toString();
    }

    /**
     * SHIndices url: the credentials, then the comma-joined module list, with no other parameters.
     */
    public static String getIndexUrl(String id, String secret, boolean isCn, String language, ArrayList<String> modules) throws LibraryNotLoadedException {
        StringBuffer url = getBaseUrl(isCn, language);
        url.append("AShares");
        url.append("/");
        url.append("SHIndices");
        url.append("?");
        getCredentials(url, id, secret);
        url.append("module=");
        Iterator<String> moduleIterator = modules.iterator();
        while (moduleIterator.hasNext()) {
            url.append(moduleIterator.next());
            if (moduleIterator.hasNext()) {
                url.append(",");
            }
        }
        return url.toString();
    }

    /**
     * NewsList url, built the same way as the index url.
     */
    public static String getNewsUrl(String id, String secret,
                                    boolean isCn, String language, ArrayList<String> modules)
            throws LibraryNotLoadedException {
        StringBuffer url = getBaseUrl(isCn, language);
        url.append("AShares");
        url.append("/");
        url.append("NewsList");
        url.append("?");
        getCredentials(url, id, secret);
        url.append("module=");
        Iterator<String> moduleIterator = modules.iterator();
        while (moduleIterator.hasNext()) {
            url.append(moduleIterator.next());
            if (moduleIterator.hasNext()) {
                url.append(",");
            }
        }
        return url.toString();
    }
}
