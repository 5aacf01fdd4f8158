/*
 * Builds a quote request (ID 100002) to the configured quoteUrl. The constructor adds the fixed a,
 * target, user, module and realtime params, then populateQuoteParams adds service, broker, lang,
 * stock ids and data types, and buildUrl runs last. Any failed check throws the shared
 * ArgumentErrorHolder error before a URL exists.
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
 * This is an implementation of {@code ApiRequest}. It requests data of the
 * given types for a list of stocks on behalf of the given modules.
 *
 */
public final class QuoteRequest extends ApiRequest {

	private String symbol = null;

	/**
	 * 
	 * @param brokerId
	 * @param user
	 * @param target
	 * @param lang
	 * @param ids
	 * @param types
	 * @param realtime
	 * @param modules
	 * @throws IllegalArgumentException
	 * @throws LibraryNotLoadedException
	 */
	@Deprecated
	public QuoteRequest(int brokerId, String user, String target, String lang, ArrayList<String> ids,
			ArrayList<String> types, boolean realtime, ArrayList<String> modules) throws IllegalArgumentException,
			LibraryNotLoadedException {
		super(100002, ((ApiEndpoints) AppConfig.getInstance().getConfig()).quoteUrl);

		params.put("a", "2");

		if (target != null && target.length() > 0)
			params.put("tgt", target);
		else
			throw ArgumentErrorHolder.getInstance().getError();

		if (user != null && user.length() > 0)
			params.put("u", user);
		else
			throw ArgumentErrorHolder.getInstance().getError();

		// modules gets none of the null or empty checks the other arguments get: [x, y] gives x,y,
		// and an empty list gives an empty module value.
		Iterator<String> it = modules.iterator();
		StringBuffer buffer = new StringBuffer();

		while (it.hasNext()) {
			buffer.append(it.next());
			if (it.hasNext())
				buffer.append(",");
		}
		String module = buffer.toString();

		params.put("module", module);

		if (realtime) {
			params.put("realtime", "1");
		}
		else {
			params.put("realtime", "0");
		}

		// This runs after the constructor's own checks, so a bad target or user throws before
		// broker, lang, ids or types are looked at.
		populateQuoteParams(brokerId, lang, ids, types);

		buildUrl();
	}

	@Deprecated
	private void populateQuoteParams(int brokerId, String lang, ArrayList<String> ids, ArrayList<String> types)
			throws IllegalArgumentException {
		// service has the same fixed value for every request of this class.
		params.put("service", "MTGetQuote-Android");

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
				// Every code that CodeValidator does not count as Shanghai gets .HK, so these are
				// the only two suffixes added here.
				if (CodeValidator.isShanghai(id)) { // shanghai
					buffer.append(".SH");
				}
				else { // hong kong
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

		// Types are joined with commas as given, e.g. [a, b, c] gives a,b,c. An empty list throws
		// instead of sending an empty type.
		if (types != null && types.size() > 0) {
			Iterator<String> it = types.iterator();
			StringBuffer buffer = new StringBuffer();
			String type = null;

			while (it.hasNext()) {
				type = it.next();
				buffer.append(type);
				if (it.hasNext()) {
					buffer.append(",");
				}
			}
			type = buffer.toString();
			params.put("type", type);
		}
		else {
			throw ArgumentErrorHolder.getInstance().getError();
		}
	}

	public final String getSymbol() {
		return symbol;
	}
}
