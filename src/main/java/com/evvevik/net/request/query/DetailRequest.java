/*
 * Builds a stock-name lookup request (ID 100020) to the configured stockNameUrl. It checks each
 * argument before adding it to params and builds the URL last.
 */
package com.evvevik.net.request.query;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.locale.ArgumentErrorHolder;
import com.evvevik.net.request.ApiRequest;
import com.evvevik.net.util.CodeValidator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * This is an implementation of {@code ApiRequest}. It requests the stock names
 * of a list of stock codes.
 *
 */
public final class DetailRequest extends ApiRequest {

	@Deprecated
	public DetailRequest(int brokerId, String user, String target, String lang, ArrayList<String> ids)
			throws IllegalArgumentException, LibraryNotLoadedException {
		super(100020, ((ApiEndpoints) AppConfig.getInstance().getConfig()).stockNameUrl);

		// Each check throws the shared ArgumentErrorHolder error before buildUrl runs, so an
		// invalid argument leaves no URL. Target is checked first, then user, broker, lang and
		// ids.
		if (target != null && target.length() > 0)
			params.put("tgt", target);
		else
			throw ArgumentErrorHolder.getInstance().getError();

		if (user != null && user.length() > 0)
			params.put("u", user);
		else
			throw ArgumentErrorHolder.getInstance().getError();

		if (brokerId > 0)
			params.put("b", String.valueOf(brokerId));
		else
			throw ArgumentErrorHolder.getInstance().getError();

		if (lang != null && lang.length() > 0)
			params.put("lang", lang);
		else
			throw ArgumentErrorHolder.getInstance().getError();

		if (ids != null && ids.size() > 0) {
			Iterator<String> it = ids.iterator();
			StringBuffer buffer = new StringBuffer();
			String id = null;

			buffer.setLength(0);
			while (it.hasNext()) {
				id = it.next();
				buffer.append(id);
				// The suffix follows CodeValidator for each code: for ids A and B where only A
				// counts as Shanghai, id becomes A.SH,B.HK.
				if (CodeValidator.isShanghai(id)) {
					buffer.append(".SH");
				}
				else {
					buffer.append(".HK");
				}
				if (it.hasNext()) {
					buffer.append(",");
				}
			}
			id = buffer.toString();
			params.put("id", id);
			buffer.setLength(0);
		}
		else {
			throw ArgumentErrorHolder.getInstance().getError();
		}

		buildUrl();
	}

}
