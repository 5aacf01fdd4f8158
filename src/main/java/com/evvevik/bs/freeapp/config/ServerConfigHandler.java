/*
 * Collects the text of primary and backup elements from a server-list XML document into a map
 * keyed "primary" and "backup", acting as a SAX content handler. startDocument creates a fresh
 * map, and startElement and endElement raise and lower a flag for each element name. characters
 * stores trimmed text only while the primary or backup flag is up. A caller sets the handler on an
 * XMLReader, parses, and then reads the map through getSettings.
 */
package com.evvevik.bs.freeapp.config;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*  
 * Expected XML elements:
 * 
 *      <servers>
 *        <primary>host:port</primary>
 *        <backup>host:port</backup>
 *     </servers>
 *   
 */
public final class ServerConfigHandler extends DefaultHandler {

    //===========================================================
    // Fields
    //===========================================================

    HashMap<String, String> settings = null;
    /**
     * Each flag is true only between the matching start and end tag; names are compared with the
     * local name ignoring case, so PRIMARY matches as well.
     */
    private boolean     inServers = false;
    private boolean     inPrimary = false;
    private boolean     inBackup  = false;
    private boolean     parsing   = false;


    //===========================================================
    // Overridden method
    //===========================================================

    @Override
    public final void startDocument() throws SAXException {
        // A new map for each document means a reused handler does not carry keys over from an
        // earlier parse.
        settings = new HashMap<String, String>();
    }

    @Override
    public final void endDocument() throws SAXException {
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String tagName, Attributes atts) throws SAXException {
        if ("primary".equalsIgnoreCase(localName)) {
            inPrimary = true;
        }
        else if ("backup".equalsIgnoreCase(localName)) {
            inBackup = true;
        }
        else if ("servers".equalsIgnoreCase(localName)) {
            inServers = true;
        }
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String tagName) throws SAXException {
        if ("primary".equalsIgnoreCase(localName)) {
            inPrimary = false;
        }
        else if ("backup".equalsIgnoreCase(localName)) {
            inBackup = false;
        }
        else if ("servers".equalsIgnoreCase(localName)) {
            inServers = false;
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        // Whitespace around the host:port text is trimmed, and each call puts the key again, so a
        // later primary or backup element replaces the earlier value.
        String value = new String(ch, start, length).trim();
        if (inPrimary) {
            settings.put("primary", value);
        }
        else if (inBackup) {
            settings.put("backup", value);
        }
    }
    
    //===========================================================
    // Utility method
    //===========================================================
    
    public final HashMap<String, String> getSettings() {
        // Returns null until a document has been started, and the map has no key for an element
        // the input lacks.
        return settings;
    }
}
