/*
 * Builds a request with no parameters (ID 100018) to the configured timeUrl. With params empty,
 * buildUrl yields the path alone, with no query string.
 */
package com.evvevik.net.request.query;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.net.request.ApiRequest;

/**
 * A request without parameters to the time URL.
 *
 */
public final class StatusRequest extends ApiRequest {

	public StatusRequest() throws LibraryNotLoadedException {
		super(100018, ((ApiEndpoints) AppConfig.getInstance().getConfig()).timeUrl);
		buildUrl();
	}

}
