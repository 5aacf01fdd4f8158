package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1301 portfolio: cash, holdings and limits of the client (empty account = the logged-in one).
 */
public final class GeneralRequest extends RequestMessage {
	private final String account;

	public GeneralRequest(String account) {
		super((short) 1301, Config.language);
		this.account = account == null || account.length() == 0 ? AppConfig.getInstance().getLoginId() : account;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("client_acc_code", account);
	}
}
