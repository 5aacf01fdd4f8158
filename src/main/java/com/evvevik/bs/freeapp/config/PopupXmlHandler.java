package com.evvevik.bs.freeapp.config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extracts the display_link and click_link text from popup XML. Either value stays null when its
 * element never appears.
 */
public final class PopupXmlHandler extends DefaultHandler{
	private boolean inPopup, inDisplayLink, inClickLink;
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
    	if( "popup".equalsIgnoreCase(localName) )
    		inPopup = true;
    	else if( "display_link".equalsIgnoreCase(localName) )
    		inDisplayLink = true;
    	else if( "click_link".equalsIgnoreCase(localName) )
    		inClickLink = true;
    }
      
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if( "popup".equalsIgnoreCase(localName) )
    		inPopup = false;
    	else if( "display_link".equalsIgnoreCase(localName) )
    		inDisplayLink = false;
    	else if( "click_link".equalsIgnoreCase(localName) )
    		inClickLink = false;
    }
     
    @Override
    public final void characters(char[] ch, int start, int len) {
    	String ele = new String(ch, start, len).trim();
    	// Each characters() call replaces the value, so the result is the last chunk the parser
    	// delivers inside the element.
    	if( inDisplayLink )
    		displayLink = ele;
    	else if( inClickLink )
    		clickLink = ele;
    }

	
	public final String getDisplayLink() {
		return displayLink;
	}

	
	public final String getClickLink() {
		return clickLink;
	}
}
