/*
 * Builds the day's order enquiry. Its body holds only the login id that AppConfig has at the
 * moment buildBody runs.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/** 1304 multi_order: every order of the account today, with their trades. */
public final class BasicRequest extends RequestMessage {

	public BasicRequest() {
		super((short) 1304, AppConfig.getInstance().getCharset());
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId());
	}
}
