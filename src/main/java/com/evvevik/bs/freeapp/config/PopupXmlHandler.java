/*
 * SAX handler that reads the text of display_link and click_link elements and exposes each one,
 * trimmed, through a getter.
 */
package com.evvevik.bs.freeapp.config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class PopupXmlHandler extends DefaultHandler{
	private boolean inPopup, inDisplayLink, inClickLink;
	/**
	 * Each stays null if its element never appears or has no text.
	 */
	private String displayLink;
	private String clickLink;
	
	public PopupXmlHandler(){
		inPopup = false;
		inDisplayLink = false;
		inClickLink = false;
		displayLink = null;
		clickLink  = null;
	}
	
	@Override
	public final void startDocument() throws SAXException { }

	@Override
	public final void endDocument() throws SAXException { }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
    	// inPopup is tracked but does not gate the links, so they are read wherever the elements
    	// appear.
    	if( "popup".equalsIgnoreCase(localName) )
    		inPopup = true;
    	else if( "display_link".equalsIgnoreCase(localName) ) {
    		inDisplayLink = true;
    		// Cleared when the element opens, so if the element appears more than once, the last
    		// one wins.
    		displayLink = null;
    	}
    	else if( "click_link".equalsIgnoreCase(localName) ) {
    		inClickLink = true;
    		clickLink = null;
    	}
    }
      
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if( "popup".equalsIgnoreCase(localName) )
    		inPopup = false;
    	else if( "display_link".equalsIgnoreCase(localName) ) {
    		inDisplayLink = false;
    		// Trimming once at the end keeps inner spaces: chunks "a " and "b" give "a b".
    		if( displayLink != null )
    			displayLink = displayLink.trim();
    	}
    	else if( "click_link".equalsIgnoreCase(localName) ) {
    		inClickLink = false;
    		if( clickLink != null )
    			clickLink = clickLink.trim();
    	}
    }
     
    @Override
    public final void characters(char[] ch, int start, int len) {
    	String ele = new String(ch, start, len);
    	// Each characters() call appends to the value, so the result is all chunks the parser
    	// delivers inside the element, trimmed when the element ends.
    	if( inDisplayLink )
    		displayLink = displayLink == null ? ele : displayLink + ele;
    	else if( inClickLink )
    		clickLink = clickLink == null ? ele : clickLink + ele;
    }

	
	public final String getDisplayLink() {
		return displayLink;
	}

	
	public final String getClickLink() {
		return clickLink;
	}
}
