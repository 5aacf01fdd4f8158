/*
 * Builds the password change body with the old and new passwords always present; a null password
 * gives an empty element rather than being dropped.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1401 chg_pwd: changes the trading password.
 */
public final class ProxyRequest extends RequestMessage {
	private final String oldPassword;
	private final String newPassword;

	public ProxyRequest(String oldPassword, String newPassword) {
		super((short) 1401, Config.language);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("old_pwd", oldPassword) + Elements.of("new_pwd", newPassword);
	}
}
