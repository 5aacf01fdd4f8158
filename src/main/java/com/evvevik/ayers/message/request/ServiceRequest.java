/*
 * Builds the holiday enquiry body in a fixed order. Account and token always come first, then the
 * session key only when secure, then the network type, and last the protocol, exchange and year,
 * each only when not null.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1403 exchange_holiday: the holiday list, sent with the client's credentials and the network type.
 */
public final class ServiceRequest extends RequestMessage {
	private final String loginId;
	private final String token;
	private final boolean secure;
	private final String sessionKey;
	private final String networkType;
	private final String protocol;
	private final String param1;
	private final String param2;

	public ServiceRequest(String loginId, String token, boolean secure, String sessionKey, String networkType, String protocol, String param1, String param2) {
		super((short) 1403, Config.language);
		this.loginId = loginId;
		this.token = token;
		this.secure = secure;
		this.sessionKey = sessionKey;
		this.networkType = networkType;
		this.protocol = protocol;
		this.param1 = param1;
		this.param2 = param2;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("client_acc_code", loginId) + Elements.of("token", token);
		if (secure) {
			body += Elements.of("session_key", sessionKey);
		}
		// Unlike protocol and the two params, network_type is not checked, so a null value is sent
		// as an empty element.
		body += Elements.of("network_type", networkType);
		if (protocol != null) {
			body += Elements.of("protocol", protocol);
		}
		if (param1 != null) {
			// param1 is written as exchange_code and param2 as year. A null param leaves its
			// element out, so with both null the body ends after network_type or protocol.
			body += Elements.of("exchange_code", param1);
		}
		if (param2 != null) {
			body += Elements.of("year", param2);
		}
	}
}
