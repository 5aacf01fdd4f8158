/*
 * Turns a login reply from XML into authentication fields and passes the parser itself to
 * SessionManager.handleLoginResponse. Parsing runs inside the constructor. appendText collects
 * character data into the inherited textBuffer, but only for the listed tags. onEndTag then
 * converts the buffered text into the matching field. Any field whose tag never arrives keeps its
 * default: null, an empty groups list, or -1 for broker.
 */
package com.evvevik.f.e.parse;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.f.manager.SessionManager;
import com.evvevik.core.protocol.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class AuthInfoParser extends XmlResponseHandler {
	
	/**
	 * Stays null until an AUTHENTICATE tag ends, and getAuthenticated reports null as false.
	 */
	private Boolean authenticated   = null;
	private int broker              = -1;
	private String user             = null;
	private String tgt              = null;
	private ArrayList<String> groups = null;
	private String ip               = null;
	private Integer error           = null;
   
	public AuthInfoParser(InputSource inputStream) {
		super(inputStream);
		// The list must exist before runParse, because the MODULE branch of onEndTag adds into it
		// during parsing.
		this.groups = new ArrayList<String>();
		runParse();
	}

   public final boolean getAuthenticated()  { return Boolean.TRUE.equals(this.authenticated); }
   public final int getBroker()             { return this.broker; }
   public final String getUser()            { return this.user; }
   public final String getTgt()             { return this.tgt; }
   public final ArrayList<String> getGroups() { return this.groups; }
   public final String getIp()              { return this.ip; }
   public final Integer getError()          { return this.error; }

	@Override
	public final void handleResult() throws LibraryNotLoadedException {
		SessionManager.getInstance().handleLoginResponse(this);
	}

	@Override
	protected final void onStartTag() throws SAXException {}

	@Override
	protected final void appendText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		
		String text = new String(ch, start, length);
		switch( currentTag  ) {
		case AUTHENTICATE:
		case BROKER:
		case USER:        
		case TGT:         
		case MODULE:      
		case ERROR:       
		case IP:          
			textBuffer.append(text);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		switch( currentTag  ) {
		case AUTHENTICATE:
			// Only the exact text "1" counts as true, so "true" or " 1" both give false.
			this.authenticated = "1".equals(textBuffer.toString())? true : false;
			break;
		case BROKER:
			String b = textBuffer.toString();
			// Text that is not an integer, such as "abc", is dropped, and broker keeps -1 or any
			// value set by an earlier BROKER tag.
			try {
				this.broker = Integer.valueOf(b);
			}catch(Exception e){}
			break;
		case USER:
			this.user = textBuffer.toString();
			break;
		case TGT:
			this.tgt = textBuffer.toString();
			break;
		case MODULE:
			// module list arrives as one string separated by ":;"
			String     s    = textBuffer.toString();
			// For example, "a:;b:;c" gives a, b, c. Each MODULE tag appends to the list rather
			// than replacing it. String.split drops trailing empty parts, so "a:;" gives only a.
			String[]   vals = s.split(":;");
			Collections.addAll(groups, vals);
			break;
		case ERROR:
			String e = textBuffer.toString();
			// As with broker, a non-numeric error text leaves error at null or at its earlier
			// value.
			try {
				this.error = Integer.valueOf(e);
			}catch(Exception ex){}
			break;
		case IP:
			this.ip = textBuffer.toString();
			break;
		}
}
}
