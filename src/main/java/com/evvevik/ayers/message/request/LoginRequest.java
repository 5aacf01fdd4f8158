package com.evvevik.ayers.message.request;

import com.evvevik.ayers.message.RequestMessage;

/**
 * 1101 client_auth: the trading login, sent once the session key has arrived.
 */
public final class LoginRequest extends RequestMessage {
	private final String loginId;
	private final String password;
	private final boolean secure;
	private final String ticket;
	private final String clientReference;

	public LoginRequest(String loginId, String password, boolean secure, String ticket, String language, String clientReference) {
		super((short) 1101, language);
		this.loginId = loginId;
		this.password = password;
		this.secure = secure;
		this.ticket = ticket;
		this.clientReference = clientReference;
		wrapInMessage();
	}

	public LoginRequest(String loginId, String password, boolean secure, String ticket, String language) {
		this(loginId, password, secure, ticket, language, null);
	}

	/**
	 * The login notice without a password: the login id and the network type only.
	 */
	public LoginRequest(String loginId, String networkType) {
		super((short) 1101, com.evvevik.ayers.config.Config.language);
		this.loginId = loginId;
		this.password = null;
		this.secure = false;
		this.ticket = null;
		this.clientReference = networkType;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("client_acc_code", loginId);
		if (password != null) {
			body += Elements.of("password", password);
		}
		if (secure) {
			body += Elements.of("ticket", ticket);
		}
		if (clientReference != null) {
			body += Elements.of(password != null ? "client_ref" : "network_type", clientReference);
		}
	}
}
