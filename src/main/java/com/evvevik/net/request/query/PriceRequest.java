package com.evvevik.net.request.query;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.endpoints.config.AppConfig;
import com.evvevik.dispatch.ClockManager;
import com.evvevik.locale.ArgumentErrorHolder;
import com.evvevik.net.request.ApiRequest;
import com.evvevik.net.util.CryptoUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * This is an implementation of {@code ApiRequest}. It requests realtime data of
 * the given types for a list of stocks, together with the current time and a
 * session value derived from it.
 *
 */
public final class PriceRequest extends ApiRequest {

	/**
	 * 
	 * Request for realtime data of a list of stocks
	 * 
	 * @param brokerId
	 * @param lang
	 * @param ids
	 *            ArrayList<String> of stock codes
	 * @param types
	 *            ArrayList<String> of requested data types
	 * @param market
	 *            "SH" or "SZ"; any other value is treated as HK
	 * @throws IllegalArgumentException
	 * @throws LibraryNotLoadedException
	 */
	public PriceRequest(int brokerId, String lang, ArrayList<String> ids, ArrayList<String> types, String market)
			throws IllegalArgumentException, LibraryNotLoadedException {
		super(100016, ((ApiEndpoints) AppConfig.getInstance().getConfig()).bmpQuoteUrl);

		// Each check throws the holder's error before any later param is put, so a failed
		// constructor never reaches buildUrl.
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
				// One market suffix applies to every id. For example, ids ["00005","00700"] with
				// market null give "00005.HK,00700.HK".
				if ("SH".equals(market)) {
					buffer.append(".SH");
				}
				else if ("SZ".equals(market)) {
					buffer.append(".SZ");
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

		if (types != null && types.size() > 0) {
			Iterator<String> it = types.iterator();
			StringBuffer buffer = new StringBuffer();
			String type = null;

			// Types are joined with commas, so ["a","b"] gives "a,b".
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

		params.put("realtime", "1");

		// The time is read once, so the "time" param and the session value hold the same string.
		String time = ClockManager.getInstance().currentTime();
		// The session is bsMarketCode + time + bmpMarketCode. It is encoded with the platform
		// default charset and then encrypted by CryptoUtil.
		String session = ((ApiEndpoints) AppConfig.getInstance().getConfig()).bsMarketCode + time
				+ ((ApiEndpoints) AppConfig.getInstance().getConfig()).bmpMarketCode;

		params.put("time", time);
		params.put("session", CryptoUtil.encrypt(session.getBytes()));

		// Must come last: params put after this call are not in the URL.
		buildUrl();
	}

}
