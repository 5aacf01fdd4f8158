package com.evvevik.net.request.query;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.net.request.ApiRequest;

/**
 * 
 * A request to the top-rank sector URL for the given market.
 *
 */
public final class MarketInfoRequest extends ApiRequest {

	public MarketInfoRequest(String market) throws LibraryNotLoadedException {
		super(100021, ((ApiEndpoints) AppConfig.getInstance().getConfig()).topRankSectorUrl);
		// The market is not checked. A null market appends "market=null" to the URL.
		params.put("market", market);
		buildUrl();
	}

}
