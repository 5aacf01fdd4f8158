/*
 * SAX content handler that builds an IndexResponse from the index XML feed. Starting a Root
 * element creates the response and an empty list; each Index element creates an IndexData that is
 * appended when it closes, and its child elements fill that object's fields. Text goes through
 * characters into a per-field string buffer chosen by the in-flags: startElement raises a flag,
 * and endElement trims the buffer, stores it, clears it and lowers the flag. Element names are
 * matched case-insensitively on localName, and getRoot hands back the result after parsing.
 */
package com.evvevik.gui.streamer.indices.parser.sax;

import com.evvevik.gui.streamer.indices.model.IndexData;
import com.evvevik.gui.streamer.indices.model.IndexResponse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class IndexXmlHandler extends DefaultHandler {

	/**
	 * Flags for the element whose text is being read; characters tests them in a fixed order and
	 * appends only to the first one that is set.
	 */
	private boolean inRoot = false;
	private boolean inLastUpd = false;
	private boolean inIndex = false;
	private boolean inSymbol = false;
	private boolean inDesp = false;
	private boolean inChiDesp = false;
	private boolean inCnDesp = false;
	private boolean inJpDesp = false;
	private boolean inShortDesp = false;
	private boolean inChiShortDesp = false;
	private boolean inCnShortDesp = false;
	private boolean inJpShortDesp = false;
	private boolean inLast = false;
	private boolean inChange = false;
	private boolean inPctChange = false;
	private boolean inOpen = false;
	private boolean inHigh = false;
	private boolean inLow = false;
	private boolean inVolume = false;
	
	/**
	 * The IndexData being filled; it is replaced on each Index start and not cleared on Index end,
	 * so field elements after an Index closes still write into the last one, and those before the
	 * first Index are dropped.
	 */
	private IndexData currentIndex = null;
	/**
	 * Created together with root when Root starts, so Index elements are expected inside Root.
	 */
	private ArrayList<IndexData> indices = null;
	private IndexResponse root = null;
	
	/**
	 * One text buffer per field. Each starts empty and is reset to empty after its element ends,
	 * so one element's text never carries into the next.
	 */
	private String chiDescBuf = "";
	private String cnDescBuf = "";
	private String descBuf = "";
	private String jpDescBuf = "";
	private String chiShortBuf = "";
	private String cnShortBuf = "";
	private String shortBuf = "";
	private String jpShortBuf = "";
	private String lastBuf = "";
	private String changeBuf = "";
	private String pctChangeBuf = "";
	private String lastUpdBuf = "";
	private String symbolBuf = "";
	private String openBuf = "";
	private String highBuf = "";
	private String lowBuf = "";
	private String volumeBuf = "";
	
	/**
	 * Field elements only raise their flag; Index and Root also allocate the objects their
	 * children fill. Unrecognised elements are ignored.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {	
		if ("LastUpd".equalsIgnoreCase(localName)) {
			inLastUpd = true;
		}else if ("Symbol".equalsIgnoreCase(localName)) {
			inSymbol = true;
		}else if ("Desp".equalsIgnoreCase(localName)) {
			inDesp = true;
		}else if ("ChiDesp".equalsIgnoreCase(localName)) {
			inChiDesp = true;
		}else if ("CnDesp".equalsIgnoreCase(localName)) {
			inCnDesp = true;
		}else if ("JpDesp".equalsIgnoreCase(localName)) {
			inJpDesp = true;
		}else if ("ShortDesp".equalsIgnoreCase(localName)) {
			inShortDesp = true;
		}else if ("ChiShortDesp".equalsIgnoreCase(localName)) {
			inChiShortDesp = true;
		}else if ("CnShortDesp".equalsIgnoreCase(localName)) {
			inCnShortDesp = true;
		}else if ("JpShortDesp".equalsIgnoreCase(localName)) {
			inJpShortDesp = true;
		}else if ("Last".equalsIgnoreCase(localName)) {
			inLast = true;
		}else if ("Change".equalsIgnoreCase(localName)) {
			inChange = true;
		}else if ("PctChange".equalsIgnoreCase(localName)) {
			inPctChange = true;
		}else if ("Open".equalsIgnoreCase(localName)) {
			inOpen = true;
		}else if ("High".equalsIgnoreCase(localName)) {
			inHigh = true;
		}else if ("Low".equalsIgnoreCase(localName)) {
			inLow = true;
		}else if ("Volume".equalsIgnoreCase(localName)) {
			inVolume = true;
		}else if ("Index".equalsIgnoreCase(localName)) {
			currentIndex = new IndexData();
			inIndex = true;
		}else if ("Root".equalsIgnoreCase(localName)) {
			// A second Root start replaces both the response and the list, discarding anything
			// collected before it.
			root = new IndexResponse();
			indices = new ArrayList<IndexData>();
			inRoot = true;
		}
	}

	/**
	 * No setup is done here; all state comes from the field initialisers and the element events.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("LastUpd".equalsIgnoreCase(localName)) {
			if (root != null) {
				// The buffer is trimmed in place before the test, so blank or all-whitespace text
				// stores null. For example, " abc " is stored as "abc". A LastUpd seen before Root
				// is dropped.
				if (!"".equalsIgnoreCase(lastUpdBuf = lastUpdBuf.trim())) {
					root.setLastUpdate(lastUpdBuf);
				}else{
					root.setLastUpdate((String)null);
				}
			}
			lastUpdBuf = "";
			inLastUpd = false;	
		}else if ("Symbol".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				// A blank Symbol is stored as null, the same as LastUpd.
				if (!"".equalsIgnoreCase(symbolBuf = symbolBuf.trim())) {
					currentIndex.setSymbol(symbolBuf);
				}else{
					currentIndex.setSymbol((String)null);
				}
			}
			symbolBuf = "";
			inSymbol = false;
		}else if ("Desp".equalsIgnoreCase(localName)) {
			// The description, short-description, Last, Change and PctChange fields store an empty
			// string when their text is blank, not null.
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(descBuf = descBuf.trim())) {
					currentIndex.setDesp(descBuf);
				}else{
					currentIndex.setDesp("");
				}
			}
			descBuf = "";
			inDesp = false;
		}else if ("ChiDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(chiDescBuf = chiDescBuf.trim())) {
					currentIndex.setChiDesp(chiDescBuf);
				}else{
					currentIndex.setChiDesp("");
				}
			}
			chiDescBuf = "";
			inChiDesp = false;
		}else if ("CnDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(cnDescBuf = cnDescBuf.trim())) {
					currentIndex.setCnDesp(cnDescBuf);
				}else{
					currentIndex.setCnDesp("");
				}
			}
			cnDescBuf = "";
			inCnDesp = false;
		}else if ("JpDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(jpDescBuf = jpDescBuf.trim())) {
					currentIndex.setJpDesp(jpDescBuf);
				}else{
					currentIndex.setJpDesp("");
				}
			}
			jpDescBuf = "";
			inJpDesp = false;
		}else if ("ShortDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(shortBuf = shortBuf.trim())) {
					currentIndex.setShortDesp(shortBuf);
				}else{
					currentIndex.setShortDesp("");
				}
			}
			shortBuf = "";
			inShortDesp = false;
		}else if ("ChiShortDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(chiShortBuf = chiShortBuf.trim())) {
					currentIndex.setChiShortDesp(chiShortBuf);
				}else{
					currentIndex.setChiShortDesp("");
				}
			}
			chiShortBuf = "";
			inChiShortDesp = false;
		}else if ("CnShortDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(cnShortBuf = cnShortBuf.trim())) {
					currentIndex.setCnShortDesp(cnShortBuf);
				}else{
					currentIndex.setCnShortDesp("");
				}
			}
			cnShortBuf = "";
			inCnShortDesp = false;
		}else if ("JpShortDesp".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(jpShortBuf = jpShortBuf.trim())) {
					currentIndex.setJpShortDesp(jpShortBuf);
				}else{
					currentIndex.setJpShortDesp("");
				}
			}
			jpShortBuf = "";
			inJpShortDesp = false;
		}else if ("Last".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(lastBuf = lastBuf.trim())) {
					currentIndex.setLast(lastBuf);
				}else{
					currentIndex.setLast("");
				}
			}
			lastBuf = "";
			inLast = false;
		}else if ("Change".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(changeBuf = changeBuf.trim())) {
					currentIndex.setChange(changeBuf);
				}else{
					currentIndex.setChange("");
				}
			}
			changeBuf = "";
			inChange = false;
		}else if ("PctChange".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(pctChangeBuf = pctChangeBuf.trim())) {
					currentIndex.setPctChange(pctChangeBuf);
				}else{
					currentIndex.setPctChange("");
				}
			}
			pctChangeBuf = "";
			inPctChange = false;
		}else if ("Open".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				// Open, High, Low and Volume go back to storing null when blank.
				if (!"".equalsIgnoreCase(openBuf = openBuf.trim())) {
					currentIndex.setOpen(openBuf);
				}else{
					currentIndex.setOpen((String)null);
				}
			}
			openBuf = "";
			inOpen = false;
		}else if ("High".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(highBuf = highBuf.trim())) {
					currentIndex.setHigh(highBuf);
				}else{
					currentIndex.setHigh((String)null);
				}
			}
			highBuf = "";
			inHigh = false;
		}else if ("Low".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(lowBuf = lowBuf.trim())) {
					currentIndex.setLow(lowBuf);
				}else{
					currentIndex.setLow((String)null);
				}
			}
			lowBuf = "";
			inLow = false;
		}else if ("Volume".equalsIgnoreCase(localName)) {
			if (currentIndex != null) {
				if (!"".equalsIgnoreCase(volumeBuf = volumeBuf.trim())) {
					currentIndex.setVolume(volumeBuf);
				}else{
					currentIndex.setVolume((String)null);
				}
			}
			volumeBuf = "";
			inVolume = false;
		}else if ("Index".equalsIgnoreCase(localName)) {
			// An Index with no child elements still adds an IndexData whose fields are all null.
			indices.add(currentIndex);
			inIndex = false;
		}else if ("Root".equalsIgnoreCase(localName)) {
			// The list is attached only when Root closes, so a document that ends before closing
			// Root leaves a response whose indices are null.
			root.setIndices(indices);
			inRoot = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may split one element's text across several calls, so each chunk is appended
		// rather than assigned. Text outside any field, including whitespace between elements and
		// text directly inside Index, matches no buffer and is discarded.
		String r = new String(ch, start, length);
		
		if (inLastUpd) {
			lastUpdBuf += r;
		}else if (inSymbol) {
			symbolBuf += r;
		}else if (inDesp) {
			descBuf += r;
		}else if (inChiDesp) {
			chiDescBuf += r;
		}else if (inCnDesp) {
			cnDescBuf += r;
		}else if (inJpDesp) {
			jpDescBuf += r;
		}else if (inShortDesp) {
			shortBuf += r;
		}else if (inChiShortDesp) {
			chiShortBuf += r;
		}else if (inCnShortDesp) {
			cnShortBuf += r;
		}else if (inJpShortDesp) {
			jpShortBuf += r;
		}else if (inLast) {
			lastBuf += r;
		}else if (inChange) {
			changeBuf += r;
		}else if (inPctChange) {
			pctChangeBuf += r;
		}else if (inOpen) {
			openBuf += r;
		}else if (inHigh) {
			highBuf += r;
		}else if (inLow) {
			lowBuf += r;
		}else if (inVolume) {
			volumeBuf += r;
		}else if (inIndex) {
		}
	}
	
	/**
	 * Returns the response from parsing, or null if no Root element started.
	 */
	public final IndexResponse getRoot() {
		return root;
	}
}
