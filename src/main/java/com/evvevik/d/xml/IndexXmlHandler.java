/*
 * SAX handler that builds a LocalIndexList from a document of Index elements. startDocument
 * creates the list. startElement clears the per-Index fields at each Index and maps child tags to
 * byte codes held in currentTag. characters appends text to the field for that code. endElement at
 * each Index trims and converts the values and adds one entry, and endDocument publishes the list
 * as result.
 */
package com.evvevik.d.xml;

import java.util.HashMap;

import com.evvevik.d.model.LocalIndexList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class IndexXmlHandler extends BaseXmlHandler {
	
	private final String tagIndex		= "Index";
	private final String tagId 			= "ID";
	private final String tagSymbol		= "Symbol";
	private final String tagDesp		= "Desp";
	private final String tagType		= "Type";
	private final String tagConsti		= "Consti";
	
	
	private final byte indexCode		= 1;
	private final byte idCode			= 2;
	private final byte symbolCode 		= 3;
	private final byte despCode 		= 4;
	private final byte typeCode 		= 5;
	private final byte constiCode 		= 6;
	
	private LocalIndexList table 		= null;
	private String indexId 				= "";
	private String symbol 				= "";
	private String desp 				= "";
	private String typeText 			= "";
	private String constiText 			= "";

	
	/**
	 * Maps each child tag name to the byte code that characters switches on.
	 */
	private HashMap<String, Byte> tagCodes;	
	
	
	
	public IndexXmlHandler() {		
		tagCodes = new HashMap<String, Byte>();
		
		tagCodes.put(tagIndex, indexCode);
		tagCodes.put(tagId, idCode);
		tagCodes.put(tagSymbol, symbolCode);
		tagCodes.put(tagDesp, despCode);
		tagCodes.put(tagType, typeCode);		
		tagCodes.put(tagConsti, constiCode);
	}
	
	
	@Override
	public final void startDocument() throws SAXException {
		// A new list per document, so entries from an earlier parse are not carried over.
		table = new LocalIndexList();
	}
	
	
	@Override
	public final void endDocument() throws SAXException {		
		result = table;
	}
	
	
	@Override
	public final void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if (tagIndex.equals(localName)) {
			indexId = "";
			symbol = "";
			desp = "";
			typeText = "";
			constiText = "";
		} else if (tagCodes.containsKey(localName)) {
			currentTag = tagCodes.get(localName);
		} else {
			// Tags outside the map get code 0, which falls to the default case, so their text is
			// dropped.
			currentTag = 0;
		}
	}
	
	
	@Override
	public final void characters(char[] ch, int start, int length) {
		// Text may arrive in several chunks per element, so fields are appended rather than set,
		// and trimmed when the Index ends.
		String text = new String(ch, start, length);
		switch (currentTag) {
		case indexCode:
			break;
		case idCode:
			indexId += text;
			break;
		case symbolCode:
			symbol += text;
			break;
		case despCode:
			// Re-decode the description as UTF-8, falling back to the raw text
			try {
				desp += new String(text.getBytes(), "UTF-8");
			} catch (Exception e) {
				desp += text;
			}
			break;
		case typeCode:
			typeText += text;
			break;
		case constiCode:
			constiText += text;
			break;			
		default:
			break;
		}
	}
	
	
	@Override
	public final void endElement(String uri, String localName,
			String qName) throws SAXException {
		if (tagIndex.equals(localName)) {
			// currentTag is not cleared when a child ends, so whitespace between children is
			// appended to the last field; trimming removes it.
			indexId = indexId.trim();
			symbol = symbol.trim();
			desp = desp.trim();
			typeText = typeText.trim();
			constiText = constiText.trim();
			// Missing type or constituent values default to -1
			typeText = (typeText.length() == 0) ? "-1" : typeText;
			constiText = (constiText.length() == 0) ? "-1" : constiText;
			
			// indexId must be a decimal integer and Type and Consti must fit a byte (-128 to 127),
			// or parsing throws; for example Type "3" gives 3 and an empty Consti gives -1.
			table.addIndex(Integer.parseInt(indexId), symbol, desp, Byte.valueOf(typeText), Byte.valueOf(constiText));
		}	
	}

}
