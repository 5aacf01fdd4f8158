/*
 * Builds the account enquiry body. The package-private constructor lets a subclass send the same
 * body under another message code, as QueryRequest does.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/** 1301 portfolio: the account's cash, positions and limits; a non-empty exchange code narrows it to one exchange. */
public class GeneralRequest extends RequestMessage {
	private final String exchangeCode;

	public GeneralRequest(String exchangeCode) {
		this((short) 1301, exchangeCode);
	}

	/** An account enquiry of another message code, with the same body. */
	GeneralRequest(short messageCode, String exchangeCode) {
		super(messageCode, AppConfig.getInstance().getCharset());
		// A null code is stored as empty, and buildBody then writes only client_acc_code, with no
		// exchange_code element.
		this.exchangeCode = exchangeCode == null ? "" : exchangeCode;
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId())
				+ (exchangeCode.length() > 0 ? Elements.of("exchange_code", exchangeCode) : "");
	}
}
