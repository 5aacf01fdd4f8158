/*
 * Builds an IndexResponse from the index XML as SAX streams it. A Root element creates the
 * response and an empty list. Each Index element creates an IndexEntry. Each known leaf element
 * raises its own flag, so that characters appends its text to the matching string buffer. When the
 * leaf closes, endElement trims the buffer, stores it on the current entry (or on the response for
 * LastUpd), then clears the buffer and the flag. Closing Index appends the entry to the list.
 * Closing Root attaches the list to the response. getResponse is read once the parse has returned.
 */
package com.evvevik.gui.snapshot.indices.xml;

import com.evvevik.gui.snapshot.indices.model.IndexEntry;
import com.evvevik.gui.snapshot.indices.model.IndexResponse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class IndexXmlParser extends DefaultHandler {
	
	/**
	 * One flag per element. characters tests the leaf flags in a fixed order and only the first
	 * true one gets the text, so nested leaves would feed the outer one.
	 */
	private boolean inRootTag = false;
	private boolean inLastUpdTag = false;
	private boolean inIndexTag = false;
	private boolean inSymbolTag = false;
	private boolean inDescTag = false;
	private boolean inChiDescTag = false;
	private boolean inCnDescTag = false;
	private boolean inJpDescTag = false;
	private boolean inShortDescTag = false;
	private boolean inChiShortDescTag = false;
	private boolean inCnShortDescTag = false;
	private boolean inJpShortDescTag = false;
	private boolean inLastTag = false;
	private boolean inChangeTag = false;
	private boolean inPctChangeTag = false;
	private boolean inOpenTag = false;
	private boolean inHighTag = false;
	private boolean inLowTag = false;
	private boolean inVolumeTag = false;
	
	/**
	 * Not cleared when Index closes. A leaf that appears after Index closes and before the next
	 * Index opens is written into the entry already in the list.
	 */
	private IndexEntry currentIndex = null;
	private ArrayList<IndexEntry> indices = null;
	private IndexResponse response = null;
	
	/**
	 * Buffers start as "" so appending and trim never meet null. Each is reset to "" when its
	 * element closes.
	 */
	private String chiDesc = "";
	private String cnDesc = "";
	private String desc = "";
	private String jpDesc = "";
	private String chiShortDesc = "";
	private String cnShortDesc = "";
	private String shortDesc = "";
	private String jpShortDesc = "";
	private String last = "";
	private String change = "";
	private String pctChange = "";
	private String lastUpdated = "";
	private String symbol = "";
	private String open = "";
	private String high = "";
	private String low = "";
	private String volume = "";
	
	public IndexXmlParser() {
		super();
	}
	
	@Override
	public final void startDocument() throws SAXException {
		
	}

	@Override
	public final void endDocument() throws SAXException {
		
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Matching uses localName and ignores case, so "symbol" and "SYMBOL" both match.
		// Unrecognised elements change no state.
		if ("LastUpd".equalsIgnoreCase(localName)) {
			
			this.inLastUpdTag = true;
			
		} else if ("Symbol".equalsIgnoreCase(localName)) {
			
			this.inSymbolTag = true;
			
		} else if ("Desp".equalsIgnoreCase(localName)) {
			
			this.inDescTag = true;
			
		} else if ("ChiDesp".equalsIgnoreCase(localName)) {
			
			this.inChiDescTag = true;
			
		} else if ("CnDesp".equalsIgnoreCase(localName)) {
			
			this.inCnDescTag = true;
			
		} else if ("JpDesp".equalsIgnoreCase(localName)) {
			
			this.inJpDescTag = true;
			
		} else if ("ShortDesp".equalsIgnoreCase(localName)) {
			
			this.inShortDescTag = true;
			
		} else if ("ChiShortDesp".equalsIgnoreCase(localName)) {
			
			this.inChiShortDescTag = true;
			
		} else if ("CnShortDesp".equalsIgnoreCase(localName)) {
			
			this.inCnShortDescTag = true;
			
		} else if ("JpShortDesp".equalsIgnoreCase(localName)) {
			
			this.inJpShortDescTag = true;
			
		} else if ("Last".equalsIgnoreCase(localName)) {
			
			this.inLastTag = true;
			
		} else if ("Change".equalsIgnoreCase(localName)) {
			
			this.inChangeTag = true;
			
		} else if ("PctChange".equalsIgnoreCase(localName)) {
			
			this.inPctChangeTag = true;
			
		} else if ("Open".equalsIgnoreCase(localName)) {
			
			this.inOpenTag = true;
			
		} else if ("High".equalsIgnoreCase(localName)) {
			
			this.inHighTag = true;
			
		} else if ("Low".equalsIgnoreCase(localName)) {
			
			this.inLowTag = true;
			
		} else if ("Volume".equalsIgnoreCase(localName)) {
			
			this.inVolumeTag = true;
			
		} else if ("Index".equalsIgnoreCase(localName)) {
			
			// Each Index opening starts a fresh entry. If no Root has opened yet, indices is still
			// null and closing this Index throws NullPointerException at the add.
			this.currentIndex = new IndexEntry();
			this.inIndexTag = true;
			
		} else if ("Root".equalsIgnoreCase(localName)) {
			
			// A second Root would replace both the response and the list, dropping everything
			// parsed before it.
			this.response = new IndexResponse();
			this.indices = new ArrayList<IndexEntry>();
			this.inRootTag = true;
			
		}
	}
	
	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("LastUpd".equalsIgnoreCase(localName)) {
			
			// LastUpd is stored only after a Root has opened; blank text such as "  " trims to ""
			// and is stored as null.
			if (this.response != null) {
				this.lastUpdated = this.lastUpdated.trim();
				if (!"".equalsIgnoreCase(this.lastUpdated)) {
					this.response.setLastUpdated(this.lastUpdated);
				} else {
					this.response.setLastUpdated(null);
				}
			}
			
			// Clearing after use matters. Without it, a later element's text would be appended to
			// this one's.
			this.lastUpdated = "";
			this.inLastUpdTag = false;
			
		} else if ("Symbol".equalsIgnoreCase(localName)) {
			
			// An empty Symbol becomes null, the same rule as LastUpd.
			if (this.currentIndex != null) {
				this.symbol = this.symbol.trim();
				if (!"".equalsIgnoreCase(this.symbol)) {
					this.currentIndex.setSymbol(this.symbol);
				} else {
					this.currentIndex.setSymbol(null);
				}
			}
			// Example: without this reset, a first symbol "HSI" followed by "N225" in the next
			// entry would be stored as "HSIN225".
			this.symbol = "";
			this.inSymbolTag = false;
			
		} else if ("Desp".equalsIgnoreCase(localName)) {
			
			// Unlike Symbol, an empty description is stored as "" rather than null; all four
			// description variants follow this rule.
			if (this.currentIndex != null) {
				this.desc = this.desc.trim();
				if (!"".equalsIgnoreCase(this.desc)) {
					this.currentIndex.setDesc(this.desc);
				} else {
					this.currentIndex.setDesc("");
				}
			}
			this.desc = "";
			this.inDescTag = false;
			
		} else if ("ChiDesp".equalsIgnoreCase(localName)) {

			if (this.currentIndex != null) {
				this.chiDesc = this.chiDesc.trim();
				if (!"".equalsIgnoreCase(this.chiDesc)) {
					this.currentIndex.setChiDesc(this.chiDesc);
				} else {
					this.currentIndex.setChiDesc("");
				}
			}
			this.chiDesc = "";
			this.inChiDescTag = false;
			
		} else if ("CnDesp".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.cnDesc = this.cnDesc.trim();
				if (!"".equalsIgnoreCase(this.cnDesc)) {
					this.currentIndex.setCnDesc(this.cnDesc);
				} else {
					this.currentIndex.setCnDesc("");
				}
			}
			this.cnDesc = "";
			this.inCnDescTag = false;
			
		} else if ("JpDesp".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.jpDesc = this.jpDesc.trim();
				if (!"".equalsIgnoreCase(this.jpDesc)) {
					this.currentIndex.setJpDesc(this.jpDesc);
				} else {
					this.currentIndex.setJpDesc("");
				}
			}
			this.jpDesc = "";
			this.inJpDescTag = false;
			
		} else if ("ShortDesp".equalsIgnoreCase(localName)) {
			
			// The short descriptions follow the same rule as the descriptions: empty becomes "".
			if (this.currentIndex != null) {
				this.shortDesc = this.shortDesc.trim();
				if (!"".equalsIgnoreCase(this.shortDesc)) {
					this.currentIndex.setShortDesc(this.shortDesc);
				} else {
					this.currentIndex.setShortDesc("");
				}
			}
			this.shortDesc = "";
			this.inShortDescTag = false;
			
		} else if ("ChiShortDesp".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.chiShortDesc = this.chiShortDesc.trim();
				if (!"".equalsIgnoreCase(this.chiShortDesc)) {
					this.currentIndex.setChiShortDesc(this.chiShortDesc);
				} else {
					this.currentIndex.setChiShortDesc("");
				}
			}
			this.chiShortDesc = "";
			this.inChiShortDescTag = false;
			
		} else if ("CnShortDesp".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.cnShortDesc = this.cnShortDesc.trim();
				if (!"".equalsIgnoreCase(this.cnShortDesc)) {
					this.currentIndex.setCnShortDesc(this.cnShortDesc);
				} else {
					this.currentIndex.setCnShortDesc("");
				}
			}
			this.cnShortDesc = "";
			this.inCnShortDescTag = false;
			
		} else if ("JpShortDesp".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.jpShortDesc = this.jpShortDesc.trim();
				if (!"".equalsIgnoreCase(this.jpShortDesc)) {
					this.currentIndex.setJpShortDesc(this.jpShortDesc);
				} else {
					this.currentIndex.setJpShortDesc("");
				}
			}
			this.jpShortDesc = "";
			this.inJpShortDescTag = false;
			
		} else if ("Last".equalsIgnoreCase(localName)) {
			
			// Last, Change and PctChange also store "" when empty. For example, "<Last> </Last>"
			// trims to "" and gives setLast("").
			if (this.currentIndex != null) {
				this.last = this.last.trim();
				if (!"".equalsIgnoreCase(this.last)) {
					this.currentIndex.setLast(this.last);
				} else {
					this.currentIndex.setLast("");
				}
			}
			this.last = "";
			this.inLastTag = false;
			
		} else if ("Change".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.change = this.change.trim();
				if (!"".equalsIgnoreCase(this.change)) {
					this.currentIndex.setChange(this.change);
				} else {
					this.currentIndex.setChange("");
				}
			}
			this.change = "";
			this.inChangeTag = false;
			
		} else if ("PctChange".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.pctChange = this.pctChange.trim();
				if (!"".equalsIgnoreCase(this.pctChange)) {
					this.currentIndex.setPctChange(this.pctChange);
				} else {
					this.currentIndex.setPctChange("");
				}
			}
			this.pctChange = "";
			this.inPctChangeTag = false;
			
		} else if ("Open".equalsIgnoreCase(localName)) {
			
			// Open, High, Low and Volume switch back to null for empty text. For example, "<Open>
			// </Open>" gives setOpen(null), while an empty Last gives "".
			if (this.currentIndex != null) {
				this.open = this.open.trim();
				if (!"".equalsIgnoreCase(this.open)) {
					this.currentIndex.setOpen(this.open);
				} else {
					this.currentIndex.setOpen(null);
				}
			}
			this.open = "";
			this.inOpenTag = false;
			
		} else if ("High".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.high = this.high.trim();
				if (!"".equalsIgnoreCase(this.high)) {
					this.currentIndex.setHigh(this.high);
				} else {
					this.currentIndex.setHigh(null);
				}
			}
			this.high = "";
			this.inHighTag = false;
			
		} else if ("Low".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.low = this.low.trim();
				if (!"".equalsIgnoreCase(this.low)) {
					this.currentIndex.setLow(this.low);
				} else {
					this.currentIndex.setLow(null);
				}
			}
			this.low = "";
			this.inLowTag = false;
			
		} else if ("Volume".equalsIgnoreCase(localName)) {
			
			if (this.currentIndex != null) {
				this.volume = this.volume.trim();
				if (!"".equalsIgnoreCase(this.volume)) {
					this.currentIndex.setVolume(this.volume);
				} else {
					this.currentIndex.setVolume(null);
				}
			}
			this.volume = "";
			this.inVolumeTag = false;
			
		} else if ("Index".equalsIgnoreCase(localName)) {
			
			// Every Index is added even if it had no children, so the list keeps document order
			// and may hold entries whose fields are all null.
			this.indices.add(this.currentIndex);
			this.inIndexTag = false;
			
		} else if ("Root".equalsIgnoreCase(localName)) {
			
			// If Root never closes, the response keeps indices null even though entries were
			// parsed.
			this.response.setIndices(this.indices);
			this.inRootTag = false;
			
		}
	}
	
	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public final void characters(char ch[], int start, int length) { 
		// SAX may split one text value across several calls. Each chunk is appended to the buffer,
		// which is trimmed when the element closes.
		String value = new String(ch, start, length);
		// Only one buffer grows per call, chosen by the first flag found true in this order.
		if (this.inLastUpdTag) {
			// Each chunk is joined to what has been gathered so far, so "231" then "45.6" builds
			// "23145.6".
			this.lastUpdated = new StringBuilder(this.lastUpdated).append(value).toString();
		} else if (this.inSymbolTag) {
			this.symbol = new StringBuilder(this.symbol).append(value).toString();
		} else if (this.inDescTag) {
			this.desc = new StringBuilder(this.desc).append(value).toString();
		} else if (this.inChiDescTag) {
			this.chiDesc = new StringBuilder(this.chiDesc).append(value).toString();
		} else if (this.inCnDescTag) {
			this.cnDesc = new StringBuilder(this.cnDesc).append(value).toString();
		} else if (this.inJpDescTag) {
			this.jpDesc = new StringBuilder(this.jpDesc).append(value).toString();
		} else if (this.inShortDescTag) {
			this.shortDesc = new StringBuilder(this.shortDesc).append(value).toString();
		} else if (this.inChiShortDescTag) {
			this.chiShortDesc = new StringBuilder(this.chiShortDesc).append(value).toString();
		} else if (this.inCnShortDescTag) {
			this.cnShortDesc = new StringBuilder(this.cnShortDesc).append(value).toString();
		} else if (this.inJpShortDescTag) {
			this.jpShortDesc = new StringBuilder(this.jpShortDesc).append(value).toString();
		} else if (this.inLastTag) {
			this.last = new StringBuilder(this.last).append(value).toString();
		} else if (this.inChangeTag) {
			this.change = new StringBuilder(this.change).append(value).toString();
		} else if (this.inPctChangeTag) {
			this.pctChange = new StringBuilder(this.pctChange).append(value).toString();
		}  else if (this.inOpenTag) {
			this.open = new StringBuilder(this.open).append(value).toString();
		}  else if (this.inHighTag) {
			this.high = new StringBuilder(this.high).append(value).toString();
		}  else if (this.inLowTag) {
			this.low = new StringBuilder(this.low).append(value).toString();
		}  else if (this.inVolumeTag) {
			this.volume = new StringBuilder(this.volume).append(value).toString();
		} else if (this.inIndexTag) {
			
		} 
	}
	
	/**
	 * Null if the document had no Root. Returns the same object on every call, and it is only
	 * complete after the parse has finished.
	 */
	public final IndexResponse getResponse() {
		return this.response;
	}
}
