package com.evvevik.net.request.query;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.net.request.ApiRequest;

/**
 * A request to the spread URL, optionally for a given market.
 *
 */
public final class MarketRequest extends ApiRequest {

	/**
	 * Without a market no "market" param is sent and the request ID is always 100008.
	 */
	public MarketRequest() throws LibraryNotLoadedException {
		super(100008, ((ApiEndpoints) AppConfig.getInstance().getConfig()).spreadUrl);
		buildUrl();
	}

	public MarketRequest(String market) throws LibraryNotLoadedException {
		// 100022 for the SH market, 100008 otherwise
		super("SH".equals(market) ? 100022 : 100008, ((ApiEndpoints) AppConfig.getInstance().getConfig()).spreadUrl);
		// The market is put as given. A null market appends "market=null" to the URL.
		params.put("market", market);
		buildUrl();
	}

}
