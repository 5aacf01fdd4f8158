/*
 * Parses an XML reply holding an IP address, a date-time and a time in milliseconds, and keeps
 * each as a raw string. Parsing happens during construction. handleResult then notifies the
 * timestamp listeners and passes none of the three values to them.
 */
package com.evvevik.f.e.parse;

import com.evvevik.core.protocol.XmlResponseHandler;
import com.evvevik.f.manager.ListenerRegistry;

import java.io.UnsupportedEncodingException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class TimeIpHandler extends XmlResponseHandler {

	private String dateTime = null;
	private String timeMillis = null;
	private String ip = null;

	public TimeIpHandler(InputSource inputSource) {
		super(inputSource);
		runParse();
	}

	@Override
	public final void handleResult() {
		ListenerRegistry.getInstance().notifyTimestampListeners();
	}

	@Override
	protected final void onStartTag() throws SAXException {
	}

	@Override
	protected final void appendText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		String str = new String(ch, start, length);
		switch (currentTag) {
		case IP:
		case DATE_TIME:
		case TIME_MILLIS:
			textBuffer.append(str);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		// Each field keeps the last text seen for its tag and stays null if that tag never
		// appears.
		switch (currentTag) {
		case IP:
			ip = textBuffer.toString();
			break;
		case DATE_TIME:
			dateTime = textBuffer.toString();
			break;
		case TIME_MILLIS:
			timeMillis = textBuffer.toString();
			break;
		}
	}
}
