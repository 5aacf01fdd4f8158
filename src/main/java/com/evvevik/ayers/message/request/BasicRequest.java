package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1304 multi_order: all orders of the logged-in client.
 */
public final class BasicRequest extends RequestMessage {

	public BasicRequest() {
		super((short) 1304, Config.language);
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId());
	}
}
