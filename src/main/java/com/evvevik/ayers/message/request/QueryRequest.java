/*
 * Reuses GeneralRequest's body unchanged and only sends it under message code 1302.
 */
package com.evvevik.ayers.message.request;

/** 1302 os_order: the account's outstanding orders; a non-empty exchange code narrows it to one exchange. */
public final class QueryRequest extends GeneralRequest {

	public QueryRequest(String exchangeCode) {
		super((short) 1302, exchangeCode);
	}
}
