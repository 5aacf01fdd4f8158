/*
 * Builds a request (ID 100003) to the configured dqbUrl carrying broker, user, target and
 * market=all, after checking all three arguments.
 */
package com.evvevik.net.request.query;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.locale.ArgumentErrorHolder;
import com.evvevik.net.request.ApiRequest;

/**
 * 
 * This is an implementation of {@code ApiRequest}. It sends the broker ID, the
 * user and the target for all markets.
 *
 */
public final class TargetRequest extends ApiRequest {

	public TargetRequest(int brokerId, String user, String target) throws IllegalArgumentException,
			LibraryNotLoadedException {
		super(100003, ((ApiEndpoints) AppConfig.getInstance().getConfig()).dqbUrl);

		// All checks run before any param is added. A rejected argument throws the shared
		// ArgumentErrorHolder error with params still empty and no URL built.
		if (brokerId <= 0)
			throw ArgumentErrorHolder.getInstance().getError();

		if (user == null || user.length() == 0)
			throw ArgumentErrorHolder.getInstance().getError();

		if (target == null || target.length() == 0)
			throw ArgumentErrorHolder.getInstance().getError();

		params.put("b", String.valueOf(brokerId));
		params.put("u", user);
		params.put("tgt", target);
		params.put("market", "all");

		buildUrl();
	}

}
