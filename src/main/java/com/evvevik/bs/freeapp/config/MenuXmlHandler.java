/*
 * Root SAX handler for the menu XML. It collects TimeStamp text and, on each MenuItem, hands the
 * parser to a new ItemHandler, which builds that item's NodeInfo and returns it through setMenu.
 * getMenu returns the node set last, so with several top-level MenuItem elements only the last is
 * kept. With none, it returns the empty NodeInfo created in startDocument.
 */
package com.evvevik.bs.freeapp.config;

import com.evvevik.bs.freeapp.model.NodeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class MenuXmlHandler extends DefaultHandler{
	private XMLReader reader;
	private ItemHandler itemHandler;
	private boolean inMenu, inTimeStamp, inMenuItem, inItems;
	/**
	 * timeStamp starts empty and is cleared once handed to an ItemHandler, so each item gets only
	 * TimeStamp text read after the previous item.
	 */
	private String timeStamp, itemId, itemIcon;
	private NodeInfo menu;
	
	public MenuXmlHandler(XMLReader reader){
		this.reader = reader;
		inMenu = false;
		inTimeStamp = false;
		inMenuItem = false;
		inItems = false;
		timeStamp = "";
		itemId = "";
		itemIcon = "";
		menu = null;
	}
	
	@Override
	public final void startDocument() throws SAXException { 
		menu = new NodeInfo();
	}
	
	@Override
	public final void endDocument() throws SAXException { }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
    	if( "TimeStamp".equalsIgnoreCase(localName) ){
    		inTimeStamp = true;
    	}else if("MenuItem".equalsIgnoreCase(localName)){
    		inMenuItem = true;
    		int length = attrs.getLength();
	        for( int i = 0; i < length; i++ ){
	        	if( "ID".equalsIgnoreCase(attrs.getLocalName(i)) )
	        		itemId = attrs.getValue(i);
	        	else if( "icon".equalsIgnoreCase(attrs.getLocalName(i)) )
	        		itemIcon = attrs.getValue(i);
	        }
    		//create a handler to handle the current MenuItem tag
    		itemHandler = new ItemHandler(reader, this);
    		//notify the ItemHandler that the value has declared in the MenuItem tag
    		itemHandler.setMenuId(itemId);
    		itemHandler.setTimeStamp(timeStamp);
    		timeStamp = "";
    		//set the the reader handler to ItemHandler
    		reader.setContentHandler(itemHandler);
    	}else if( "Items".equalsIgnoreCase(localName) ){
    		inItems = true;
    	}else if( "Menu".equalsIgnoreCase(localName) ){
    		inMenu = true;
    	}
    }
      
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if( "TimeStamp".equalsIgnoreCase(localName) ){
    		inTimeStamp = false;
    	}else if( "MenuItem".equalsIgnoreCase(localName) ){
    		inMenuItem = false;
    	}else if( "Items".equalsIgnoreCase(localName) ){
    		inItems = false;
    	}else if( "Menu".equalsIgnoreCase(localName) ){
    		inMenu = false;
    	}
    }
     
    @Override
    public final void characters(char[] ch, int start, int len) throws SAXException {
    	// Each chunk is trimmed before it is appended, so spaces at chunk edges are lost: chunks
    	// "12 " and " 34" give "1234".
    	String ele = new String(ch, start, len).trim();
    	if( inTimeStamp ){
    		timeStamp+= ele;
    	}else if(inItems){
    	}else if(inMenuItem){
    	}
    }

  
    public final NodeInfo getMenu() {
		return menu;
	}

	
	/**
	 * Called by ItemHandler when a top-level MenuItem ends; each call replaces the previous node.
	 */
	public final void setMenu( NodeInfo menu) {
		this.menu = menu;
	}
	
}
