/*
 * Builds the login body from values fixed at construction. Two constructors take every field from
 * the caller, while the two-argument one reads the password, secure flag and ticket from
 * AppConfig. buildBody always writes client_acc_code and writes each other element only when it is
 * present.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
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
	/**
	 * Left non-final so that its null initializer covers the constructors that never set it. The
	 * initializer runs right after super, so the two-argument constructor's own assignment
	 * replaces it.
	 */
	private String networkType = null;

	public LoginRequest(String loginId, String password, boolean secure, String ticket, String language, String clientReference) {
		super((short) 1101, language);
		this.loginId = loginId;
		this.password = password;
		this.secure = secure;
		this.ticket = ticket;
		this.clientReference = clientReference;
		// Called last, once every field that buildBody reads has its value.
		wrapInMessage();
	}

	public LoginRequest(String loginId, String password, boolean secure, String ticket, String language) {
		this(loginId, password, secure, ticket, language, null);
	}

	/**
	 * The login page's login: the password, secure flag and ticket that RequestSender.login kept in
	 * AppConfig, with the network type.
	 */
	public LoginRequest(String loginId, String networkType) {
		super((short) 1101, Config.language);
		this.loginId = loginId;
		this.password = AppConfig.getInstance().getPassword();
		this.secure = AppConfig.getInstance().isSecure();
		this.ticket = AppConfig.getInstance().getTicket();
		this.clientReference = null;
		this.networkType = networkType;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("client_acc_code", loginId);
		// A null password drops the element altogether. A null ticket with secure set to true
		// still gives an empty ticket element.
		if (password != null) {
			body += Elements.of("password", password);
		}
		if (secure) {
			body += Elements.of("ticket", ticket);
		}
		if (clientReference != null) {
			body += Elements.of("client_ref", clientReference);
		}
		if (networkType != null) {
			body += Elements.of("network_type", networkType);
		}
	}
}
