/*
 * Turns a session-token reply into a success flag, broker, user, token and time text, then passes
 * itself to SessionManager.handleSessionRequest. As in the other parsers, runParse in the
 * constructor drives appendText, which buffers text for the known tags, and onEndTag, which stores
 * each value.
 */
package com.evvevik.f.e.parse;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.f.manager.SessionManager;
import com.evvevik.core.protocol.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class TokenResponseParser extends XmlResponseHandler {

	/**
	 * Because this is a primitive that starts as false, a reply with no AUTHENTICATE tag reads as
	 * unsuccessful.
	 */
	private boolean success = false;
	private int broker = -1;
	private String user = null;
	private String token = null;
	/**
	 * Kept as raw text, with no numeric conversion here.
	 */
	private String timeMillis = null;

	public TokenResponseParser(InputSource inputStream) {
		super(inputStream);
		runParse();
	}

	public final int getBroker(){
		return this.broker;
	}

	public final String getUser() {
		return user;
	}

	public final String getToken() {
		return token;
	}

	public final String getTimeMillis() {
		return timeMillis;
	}


	@Override
	protected final void onStartTag() throws SAXException {}

	@Override
	protected final void appendText(char[] ch, int start, int length)
	throws UnsupportedEncodingException {
		
		String text = new String(ch, start, length);
		switch( currentTag  ) {
		case AUTHENTICATE:
		case BROKER:
		case USER:
		case TOKEN:
		case TIMEMILLIS:
			textBuffer.append(text);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		switch( currentTag  ) {
		case AUTHENTICATE:
			this.success = "1".equals(textBuffer.toString());
			break;
		case BROKER:
			String b = textBuffer.toString();
			// A non-numeric broker value is ignored, so -1 remains when nothing valid was sent.
			try {
				this.broker = Integer.valueOf(b);
			}catch(Exception e){}
			break;
		case USER:
			this.user = textBuffer.toString();
			break;
		case TOKEN:
			this.token = textBuffer.toString();
			break;
		case TIMEMILLIS:
			timeMillis = textBuffer.toString();
			break;
		}
	}

	@Override
	public final void handleResult() throws LibraryNotLoadedException {
		SessionManager.getInstance().handleSessionRequest(this);
	}

}
