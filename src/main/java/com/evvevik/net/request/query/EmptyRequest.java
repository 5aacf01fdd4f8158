package com.evvevik.net.request.query;

import com.evvevik.net.request.ApiRequest;

/**
 * 
 * A request without request ID, path or parameters that holds a content
 * string.
 *
 */
public final class EmptyRequest extends ApiRequest {

	private String content;
	
	public final String getContent() {
		return content;
	}
	
	/**
	 * ID 0 and a null path. buildUrl is never called here, so toString returns null.
	 */
	protected EmptyRequest() {
		super(0, null);
	}

}
