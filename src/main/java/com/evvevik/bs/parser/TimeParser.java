/*
 * Singleton SAX parser that reads a time document into a TimeInfo. A Time element starts a new
 * record, and DateTime, TimeMillis and IP elements copy their text into it. The single handler is
 * created with the parser and reused by every parse. As a result, getTime returns the record from
 * the latest Time element seen, and a record from an earlier call persists if a later parse finds
 * none. Configuration and parsing errors are printed and swallowed rather than thrown.
 */
package com.evvevik.bs.parser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.evvevik.bs.model.TimeInfo;

public final class TimeParser {
    private static final TimeParser instance = new TimeParser();
    /**
     * Shared by every call to parse and never reset between them.
     */
    private TimeHandler handler = null;

    private final class TimeHandler extends DefaultHandler {
        TimeInfo time = null;
        /**
         * Each characters call replaces this value rather than appending to it, so an element's
         * value is the last text chunk the parser delivered before its end tag.
         */
        String text = null;

        private TimeHandler() {
        }

        public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            // Each Time element starts a fresh record and drops the previous one.
            if ("Time".equals(qName)) {
                this.time = new TimeInfo();
            }
        }

        public final void endElement(String uri, String localName, String qName) throws SAXException {
            // Fields are set only after a Time element has opened. Matching elements seen before
            // that are ignored.
            if (!"Time".equals(qName)) {
                if ("DateTime".equals(qName)) {
                    if (this.time != null && this.text != null) {
                        this.time.setDateTime(this.text);
                    }
                } else if ("TimeMillis".equals(qName)) {
                    if (this.time != null && this.text != null) {
                        this.time.setTimeStamp(this.text);
                    }
                } else if ("IP".equals(qName) && this.time != null && this.text != null) {
                    this.time.setIp(this.text);
                }
            }
        }

        public final void characters(char[] ch, int start, int length) throws SAXException {
            this.text = new String(ch, start, length);
        }

        public final TimeInfo getTime() {
            return this.time;
        }
    }

    private TimeParser() {
        this.handler = new TimeHandler();
    }

    public static TimeParser getInstance() {
        return instance;
    }

    public final void parse(String data) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // the parser does not support these features; keep its defaults
        }
        SAXParser sp = null;
        try {
            sp = spf.newSAXParser();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // The string is handed to SAXParser.parse as a URI to read from, not as XML content. A
        // null string or a failed parser setup skips parsing and leaves the previous result in
        // place.
        if (sp != null && data != null) {
            try {
                sp.parse(data, this.handler);
            } catch (SAXException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Returns null until a Time element has been parsed.
     */
    public final TimeInfo getTime() {
        return this.handler.getTime();
    }
}
