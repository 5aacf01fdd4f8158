/*
 * Builds outgoing requests. The constructor chooses a message number token, registers it with
 * IdGenerator under the request code, and looks up the type name in a static code table. A
 * subclass then calls wrapInMessage, which surrounds whatever buildBody appends with a message
 * element carrying the type, msgnum and language attributes. encode turns the finished body into
 * bytes for sending.
 */
package com.evvevik.ayers.message;

import android.util.Log;

import com.evvevik.ayers.config.Config;
import com.evvevik.protocol.sequence.IdGenerator;
import com.evvevik.protocol.token.TokenFactory;

import java.util.HashMap;

public abstract class RequestMessage {
	protected static final HashMap<Short, String> messageNames;
	protected short code = -1;
	protected String msgNum = null;
	protected String type = null;
	/**
	 * Every constructor call overwrites this initial value with its language argument.
	 */
	protected String language = "big5";
	protected String body;

	public RequestMessage(short messageCode, String language) {
		this.body = "";
		this.code = messageCode;
		this.language = language;
		// Code 1404 gets a plain token; every other code gets buildToken, whose flag is true only
		// for code 1101.
		this.msgNum = (messageCode == 1404 ? TokenFactory.buildPlainToken()
				: TokenFactory.buildToken(messageCode == 1101));
		IdGenerator.getInstance().putValue(this.msgNum, messageCode);
		// A code missing from messageNames leaves type null, and the message element then carries
		// the text null as its type.
		this.type = ((String) messageNames.get(messageCode));
	}

	@Override
	public String toString() {
		return this.body;
	}

	public final byte[] encode() {
		if (Config.debugEnabled) {
			Log.e("SEND", this.body);
		}
		// getBytes with no charset uses the platform default encoding, whatever the language field
		// says.
		return this.body.getBytes();
	}

	protected final void wrapInMessage() {
		// Uses append rather than assign, so buildBody must itself append to body between the
		// opening and closing tags.
		this.body += "<message type=\"" + this.type + "\" msgnum=\""
				+ this.msgNum + "\" language=\"" + this.language + "\">";
		buildBody();
		this.body += "</message>";
	}

	protected abstract void buildBody();

	static {
		messageNames = new HashMap<Short, String>();

		messageNames.put(Short.valueOf((short) 1101), "client_auth");
		messageNames.put(Short.valueOf((short) 1102),
				"order_action:keep_alive");
		messageNames.put(Short.valueOf((short) 1201), "order_action:Add");
		messageNames.put(Short.valueOf((short) 1202), "order_action:Update");
		messageNames.put(Short.valueOf((short) 1203), "order_action:Cancel");
		messageNames.put(Short.valueOf((short) 1301), "portfolio");
		messageNames.put(Short.valueOf((short) 1302), "os_order");
		messageNames.put(Short.valueOf((short) 1303), "order_enq");
		messageNames.put(Short.valueOf((short) 1304), "multi_order");
		messageNames.put(Short.valueOf((short) 1401), "chg_pwd");
		messageNames.put(Short.valueOf((short) 1402), "exchange_master");
		messageNames.put(Short.valueOf((short) 1403), "exchange_holiday");
		messageNames.put(Short.valueOf((short) 1404),
				"client_second_pwd_question");
	}
}
