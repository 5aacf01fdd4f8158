/*
 * Builds the keep-alive request, whose body stays empty. Config.language is its second constructor
 * argument, where the order messages pass the AppConfig charset.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1102 order_action:keep_alive, sent every 30 s after login.
 */
public final class HeartbeatMessage extends RequestMessage {

	public HeartbeatMessage() {
		super((short) 1102, Config.language);
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
	}
}
