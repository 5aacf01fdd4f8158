package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/** 1301 portfolio: the account's cash, positions and limits; a non-empty exchange code narrows it to one exchange. */
public final class GeneralRequest extends RequestMessage {
	private final String exchangeCode;

	public GeneralRequest(String exchangeCode) {
		super((short) 1301, AppConfig.getInstance().getCharset());
		this.exchangeCode = exchangeCode == null ? "" : exchangeCode;
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId())
				+ (exchangeCode.length() > 0 ? Elements.of("exchange_code", exchangeCode) : "");
	}
}
