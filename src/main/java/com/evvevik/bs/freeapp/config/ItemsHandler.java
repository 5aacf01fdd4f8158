/*
 * SAX content handler for one Items element inside a MenuItem, collecting the NodeInfo of each
 * nested MenuItem. For each nested MenuItem, it creates an ItemHandler and hands the parser to it.
 * That handler adds its node back through addItem and returns control. When Items closes, the list
 * becomes the children of the parent ItemHandler's node, and the parser goes back to that parent.
 */
package com.evvevik.bs.freeapp.config;

import java.util.ArrayList;

import com.evvevik.bs.freeapp.model.NodeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ItemsHandler implements ContentHandler{
	private XMLReader reader;
	/**
	 * The parent ItemHandler that created this handler and receives the collected list.
	 */
	public ItemHandler menuHandler;
	private ArrayList<NodeInfo> items;
	private boolean textFlag;
	/**
	 * itemId and itemIcon are not reset between MenuItem tags, so a tag without an ID or icon
	 * attribute passes on the value from the previous tag.
	 */
	private String itemId, itemIcon, count, bgColor, fontColor, fontSize;
	
	public ItemsHandler(XMLReader reader, ItemHandler handler){
		this.reader = reader;
		this.menuHandler = handler;
		items = new ArrayList<NodeInfo>();
	}
	
	@Override
	public final void startDocument() throws SAXException { }

	@Override
	public final void endDocument() throws SAXException { }
	
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if("MenuItem".equalsIgnoreCase(localName)){
			int length = atts.getLength();
	        for( int i = 0; i < length; i++ ){
	        	if( "ID".equalsIgnoreCase(atts.getLocalName(i)) )
	        		itemId = atts.getValue(i);
	        	else if( "icon".equalsIgnoreCase(atts.getLocalName(i)) )
	        		itemIcon = atts.getValue(i);
	        }
    		//create a handler to handle the current MenuItem tag
    		ItemHandler itemHandler = new ItemHandler(reader, this);
    		//notify the ItemHandler that the value has declared in the MenuItem tag
    		itemHandler.setItemId(itemId);
    		itemHandler.setItemIcon(itemIcon);
    		// count and the style values come from the parent's Items tag, so every nested item
    		// receives the same ones.
    		itemHandler.setCount(count);
    		itemHandler.setBgColor(bgColor);
    		itemHandler.setFontColor(fontColor);
    		itemHandler.setFontSize(fontSize);
    		//set the the reader handler to ItemHandler
    		reader.setContentHandler(itemHandler);
		}else if("Items".equalsIgnoreCase(localName)){
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		if("MenuItem".equalsIgnoreCase(localName)){
		}else if("Items".equalsIgnoreCase(localName)){
			// Reached only on this Items element's own end tag, because the nested MenuItem
			// content goes to each ItemHandler until it gives control back.
			menuHandler.getMenu().setChildren(items);
    		reader.setContentHandler(menuHandler);
		}
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		
	}

	@Override
	public final void startPrefixMapping(String prefix, String uri) throws SAXException {}

	@Override
	public final void endPrefixMapping(String prefix) throws SAXException {}

	@Override
	public final void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

	@Override
	public final void processingInstruction(String target, String data) throws SAXException {}

	@Override
	public final void setDocumentLocator(Locator locator) {}

	@Override
	public final void skippedEntity(String name) throws SAXException {}
	
	
	public final void addItem(NodeInfo item){
		items.add(item);
	}
	
	
	public final void setCount(String count){
		this.count = count;
	}


	public final void setBgColor(String bgColor){
		this.bgColor = bgColor;
	}


	public final void setFontColor(String fontColor){
		this.fontColor = fontColor;
	}


	public final void setFontSize(String fontSize){
		this.fontSize = fontSize;
	}

}
