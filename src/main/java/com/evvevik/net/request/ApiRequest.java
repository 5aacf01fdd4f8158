package com.evvevik.net.request;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * Base class of all requests. A subclass passes its request ID and path to the
 * constructor, populates {@code params} and then builds the request URL.
 *
 */
public abstract class ApiRequest {

	private Byte status = null;
	private String path = null;
	private String url = null;
	private int errorCode = -1;
	protected int requestId = -1;
	protected HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * The implementing object will call this constructor and then populate the
	 * params for the request.
	 * 
	 * @param requestId
	 * @param path
	 */
	public ApiRequest(int requestId, String path) {
		this.requestId = requestId;
		this.path = path;
	}

	/**
	 * This method should be called upon successfully populating {@code params}
	 */
	protected final void buildUrl() {
		StringBuffer buffer = new StringBuffer();

		buffer.setLength(0);
		buffer.append(path);
		// With no params the URL is the bare path and no "?" is added. For example, path "p" with
		// params {b=1} gives "p?b=1".
		if (params.size() > 0) {
			buffer.append("?");
			// Pairs come out in HashMap iteration order, so the order of the put calls does not
			// set their order in the URL.
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				buffer.append(key);
				buffer.append("=");
				buffer.append(params.get(key));
				// "&" goes only between pairs, so the URL never ends with a separator.
				if (it.hasNext()) {
					buffer.append("&");
				}
			}
		}
		url = buffer.toString();
		buffer.setLength(0);
	}

	/**
	 * Returns null until buildUrl has run.
	 */
	public String toString() {
		return url;
	}

	/**
	 * 
	 * @return the ID of the request 
	 */
	public final int getRequestId() {
		return requestId;
	}

	/**
	 * 
	 * @return the error code of the request
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * 
	 * @return the status of the request
	 */
	public final Byte getStatus() {
		return status;
	}

	/**
	 * Sets the status of the request
	 * 
	 * @param status
	 */
	public final void setStatus(Byte status) {
		this.status = status;
	}
}
