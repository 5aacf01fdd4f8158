/*
 * Reads a status-change reply, keeping only the SUCCESS element, and passes itself to
 * SessionManager.handleStatusChange. Parsing finishes inside the constructor, so getSuccess can be
 * read as soon as construction returns.
 */
package com.evvevik.f.e.parse;

import com.evvevik.f.manager.SessionManager;
import com.evvevik.core.protocol.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ResultParser extends XmlResponseHandler {
	
	private Boolean success = null;

	public ResultParser(InputSource inputStream) {
		super(inputStream);
		runParse();
	}
   
	@Override
	public final void handleResult() {
		SessionManager.getInstance().handleStatusChange(this);
	}

	@Override
	protected final void onStartTag() throws SAXException {}

	@Override
	protected final void appendText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		
		String text = new String(ch, start, length);
		switch( currentTag  ) {
		case SUCCESS:
			textBuffer.append(text);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		switch( currentTag  ) {
		case SUCCESS:
			// Only the exact text "1" means success. If no SUCCESS tag arrives, the field stays
			// null, which getSuccess reports as false.
			this.success = "1".equals(textBuffer.toString())? true : false;
			break;
		}
	}
	
	public final boolean getSuccess(){
		return Boolean.TRUE.equals(this.success);
	}
}
