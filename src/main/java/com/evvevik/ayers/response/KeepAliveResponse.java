/*
 * Parses a keep-alive reply, keeping only the text of its status element. The constructor sets the
 * starting state and then parses at once, so the object is filled in when construction returns.
 * startElement records which known tag is open, and characters appends that tag's text to status.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <message><br>
 * <status></status><br>
 * </message><br>
 */
public final class KeepAliveResponse extends ResponseParser {

    /** The XML tags of the response. */
    private enum KeepAliveTag implements Labeled {
        
        /** The nil. */
        NIL(""),
        
        /** The message. */
        MESSAGE("message"),
        
        /** The status. */
        STATUS("status");

        /** The tag name. */
        private String tagName;

        /**
         * Instantiates a new keep alive tag.
         *
         * @param tagName the tag name
         */
        private KeepAliveTag(String tagName) {
            this.tagName = tagName;
        }

        @Override
        public final String getLabel() {
            return tagName;
        }
    }

    /** The status. */
    private String status;

    /**
     * Instantiates a new keep alive response.
     *
     * @param source the source
     */
    public KeepAliveResponse(InputSource source) {
        super(source);

        // current starts at NIL so that text seen before any known tag is ignored; status starts
        // as "" so the += in characters builds on an empty string rather than null.
        messageCode = 1102;
        current = KeepAliveTag.NIL;
        status = "";

        // I/O and SAX failures are swallowed, so a broken reply leaves status holding whatever was
        // read before the failure, or "".
        try {
            parse();
        } catch (IOException ex) {
        } catch (SAXException ex) {
        }
    }

    @Override
    public final void resetState() {
        // The label-to-tag map is built only when absent, so later calls reuse it; NIL is stored
        // under the empty label, so a lookup of "" yields NIL rather than null.
        if (elementHandlers == null) {
            elementHandlers = new HashMap<>();

            for (KeepAliveTag tagName : KeepAliveTag.values()) {
                elementHandlers.put(tagName.getLabel(), tagName);
            }
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Element names outside the enum set current to NIL, so their text is discarded.
        if (elementHandlers.get(localName) == null) {
            current = KeepAliveTag.NIL;
        } else {
            current = elementHandlers.get(localName);
            // Looking up current's own label gives back current; only message needs work at its
            // start, which is reading its attributes.
            switch ((KeepAliveTag) elementHandlers.get(current.getLabel())) {
                case MESSAGE:
                    readAttributes(uri, attributes);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void characters(char[] data, int start, int length) {
        if (current != null) {
            KeepAliveTag tag = (KeepAliveTag) elementHandlers.get(current.getLabel());
            // Each chunk is trimmed before it is appended, so whitespace at chunk edges is lost:
            // the chunks "in " and " use" give "inuse".
            String value = new String(data, start, length).trim();

            switch (tag) {
                case STATUS:
                    status += value;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final String toString() {
        return "KeepAliveResponse [status=" + status + "]";
    }
}
