/*
 * SAX content handler for one MenuItem element, filling a NodeInfo from its Content and Text
 * children. It is created by MenuXmlHandler for a top-level item or by ItemsHandler for a nested
 * one, and the creator points the parser at it. On an Items child, it hands the parser to a new
 * ItemsHandler, which collects the child nodes and returns control here. When the MenuItem closes,
 * it copies the values its creator set into the node, passes the node to the creator and gives the
 * parser back.
 */
package com.evvevik.bs.freeapp.config;

import com.evvevik.bs.freeapp.model.NodeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ItemHandler implements ContentHandler{
	private XMLReader reader;
	/**
	 * Non-null only when an ItemsHandler created this handler; endElement uses it to tell a nested
	 * item from a top-level one.
	 */
	public ItemsHandler itemsHandler;
	private MenuXmlHandler menuHandler;
	private NodeInfo menu;
	private boolean inMenuItem, inText, inContent, inItems;
	/**
	 * MenuXmlHandler sets menuId and timeStamp, and ItemsHandler sets itemId and itemIcon. count
	 * and the three style values are set by ItemsHandler or read from this item's own Items tag.
	 * Fields with no start value here stay null until set.
	 */
	private String menuId, timeStamp, itemId, itemIcon, text, contentText, contentType, count, bgColor, fontColor, fontSize;
	
	public ItemHandler(XMLReader reader, MenuXmlHandler handler){
		this.reader = reader;
		this.itemsHandler = null;
		this.menuHandler = handler;
		menu = new NodeInfo();
		this.itemsHandler = null;
		inMenuItem = false;
		inText = false;
		inContent = false;
		inItems = false;
		menuId = "";
		timeStamp = "";
		text = "";
		contentText = "";
		contentType = "";
	}
	
	
	public ItemHandler(XMLReader reader, ItemsHandler handler){
		this.reader = reader;
		this.itemsHandler = null;
		this.menuHandler = null;
		menu = new NodeInfo();
		this.itemsHandler = handler;
		inMenuItem = false;
		inText = false;
		inContent = false;
		inItems = false;
		menuId = "";
		timeStamp = "";
		text = "";
		contentText = "";
		contentType = "";
	}
	
	@Override
	public final void startDocument() throws SAXException { }

	@Override
	public final void endDocument() throws SAXException { }
	
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if("Content".equalsIgnoreCase(localName)){
			inContent = true;
			int length = atts.getLength();
	        for( int i = 0; i < length; i++ ){
	        	if( "type".equalsIgnoreCase(atts.getLocalName(i)) ){
	        		String temp = atts.getValue(i);
	        		
	        		// Only the type values video, page or phone, in any case, change contentType,
	        		// and the letter case is kept. Any other value leaves the earlier contentType,
	        		// which setActionUrl then receives. For example, type="Video" stores "Video",
	        		// while type="audio" changes nothing.
	        		if( "video".equalsIgnoreCase(temp) )
	        			contentType = temp;
	        		else if( "page".equalsIgnoreCase(temp) )
	        			contentType = temp;
	        		else if( "phone".equalsIgnoreCase(temp) )
	        			contentType = temp;
	        		
	        		menu.setActionUrl(contentType);
	        	}
	        }
	        
		}else if("Text".equalsIgnoreCase(localName)){
			inText = true;
		}else if("Items".equalsIgnoreCase(localName)){
			inItems = true;
			// These attributes are stored on this handler and copied to the new ItemsHandler,
			// which passes them on to each nested item it creates.
			int length = atts.getLength();
	        for( int i = 0; i < length; i++ ){
	        	if( "count".equalsIgnoreCase(atts.getLocalName(i)) ){
	        		try{
	        			count = atts.getValue(i);
	        		}catch(NumberFormatException nfe){
	        		}catch(NullPointerException npe){	
	        		}
	        	}else if( "bg_color".equalsIgnoreCase(atts.getLocalName(i)) )
	        		bgColor = atts.getValue(i);
	        	else if( "font_color".equalsIgnoreCase(atts.getLocalName(i)) )
	        		fontColor = atts.getValue(i);
	        	else if( "font_size".equalsIgnoreCase(atts.getLocalName(i)) )
	        		fontSize = atts.getValue(i);
	        }
    		//create a handler to handle the current Items tag
    		ItemsHandler itemsHandler = new ItemsHandler(reader, this);
    		//notify the ItemsHandler of the values declared in the Items tag
    		itemsHandler.setCount(count);
    		itemsHandler.setBgColor(bgColor);
    		itemsHandler.setFontColor(fontColor);
    		itemsHandler.setFontSize(fontSize);
    		//set the reader handler to ItemsHandler
    		reader.setContentHandler(itemsHandler);
		}else if("MenuItem".equalsIgnoreCase(localName)){
			inMenuItem = true;
		}
	}

	/**
	 * The creator handled the MenuItem start tag, so this handler sees its own MenuItem only
	 * through this end tag.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		if("Content".equalsIgnoreCase(localName)){
			menu.setTag(contentText.trim());
			// Cleared after use so that a later Content element starts empty.
			contentText = "";
			inContent = false;
		}else if("Text".equalsIgnoreCase(localName)){
			menu.setActionText(text.trim());
			text = "";
			inText = false;
		}else if("Items".equalsIgnoreCase(localName)){
		}else if("MenuItem".equalsIgnoreCase(localName)){
			// A nested item is added to its ItemsHandler's list, and the parser returns there. A
			// top-level item becomes MenuXmlHandler's menu, and the parser returns there. The
			// nested branch stores itemId where the top-level branch stores menuId, and only the
			// top-level branch sets a title from timeStamp.
			if(itemsHandler != null){
				menu.setIconUrl(itemId);
				menu.setLabel(itemIcon);
				menu.setSubtitle(count);
				menu.setImageUrl(bgColor);
				menu.setLinkUrl(fontColor);
				menu.setThumbUrl(fontSize);
				itemsHandler.addItem(menu);
				reader.setContentHandler(itemsHandler);
			}else if(menuHandler != null){
				menu.setIconUrl(menuId);
				menu.setTitle(timeStamp);
				menu.setLabel(itemIcon);
				menu.setSubtitle(count);
				menu.setImageUrl(bgColor);
				menu.setLinkUrl(fontColor);
				menu.setThumbUrl(fontSize);
				menuHandler.setMenu(menu);
				reader.setContentHandler(menuHandler);
			}
		}
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		String ele = new String(ch, start, length);
		if( inContent ){
			// Appended because SAX may split text. Chunks are kept whole and the full text is
			// trimmed when the element closes.
			contentText+= ele;
		}else if( inText ){
			text+= ele;
		}else if( inMenuItem ){
		}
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
	
	
	/**
	 * ItemsHandler reads this when its Items element ends, to attach the collected children.
	 */
	public final NodeInfo getMenu() {
		return menu;
	}
	
	
	public final void setMenuId(String menuId){
		this.menuId = menuId;
	}


	public final void setTimeStamp(String timeStamp){
		this.timeStamp = timeStamp;
	}


	public final void setItemId(String itemId){
		this.itemId = itemId;
	}


	public final void setItemIcon(String itemIcon){
		this.itemIcon = itemIcon;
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
