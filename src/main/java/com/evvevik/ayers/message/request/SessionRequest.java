/*
 * Builds the exchange list body, which holds only the scope element; a null scope gives an empty
 * element.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1402 exchange_master: the exchange list of the logged-in client.
 */
public final class SessionRequest extends RequestMessage {
	private final String scope;

	public SessionRequest(String scope) {
		super((short) 1402, Config.language);
		this.scope = scope;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("scope", scope);
	}
}
