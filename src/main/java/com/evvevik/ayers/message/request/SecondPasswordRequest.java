/*
 * Builds the second password body. One class serves both steps, which differ only in the token and
 * answer the caller passes.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1404 client_second_pwd_question: asks for the question (token NO_SECOND_PWD) or answers it
 * with the characters entered.
 */
public final class SecondPasswordRequest extends RequestMessage {
	private final String loginId;
	private final boolean secure;
	private final String ticket;
	private final String clientReference;
	private final String token;
	private final String answer;

	public SecondPasswordRequest(String loginId, boolean secure, String ticket, String clientReference, String token, String answer) {
		super((short) 1404, Config.language);
		this.loginId = loginId;
		this.secure = secure;
		this.ticket = ticket;
		this.clientReference = clientReference;
		this.token = token;
		this.answer = answer;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("client_acc_code", loginId);
		// The ticket goes only with secure sessions and client_ref only when it is not null, in
		// the same way as LoginRequest.
		if (secure) {
			body += Elements.of("ticket", ticket);
		}
		if (clientReference != null) {
			body += Elements.of("client_ref", clientReference);
		}
		// Token and answer are always written, so asking with a null answer still sends an empty
		// second_pwd element.
		body += Elements.of("second_pwd_token", token) + Elements.of("second_pwd", answer);
	}
}
