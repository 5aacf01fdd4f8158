/*
 * Parses a place-order reply into its status, information, error and error code texts, and pulls
 * an order number and an order status out of the information text. The constructor sets every
 * field and then parses at once, swallowing I/O and SAX errors, so the getters return what was
 * read before any failure, or empty strings. startElement records the open known tag, and
 * characters appends that tag's text to the matching field.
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
 * <information></information><br>
 * <error></error><br>
 * <errorCode></errorCode><br>
 * </message><br>
 */
public final class PlaceOrderResponse extends ResponseParser {

    /** The XML tags of the response. */
    private enum PlaceOrderTag implements Labeled {
        
        /** The nil. */
        NIL(""),
        
        /** The message. */
        MESSAGE("message"),
        
        /** The status. */
        STATUS("status"),
        
        /** The information. */
        INFORMATION("information"),
        
        /** The error. */
        ERROR("error"),
        
        /** The error code. */
        ERROR_CODE("errorCode");

        /** The tag name. */
        private String tagName;

        /**
         * Instantiates a new place order tag.
         *
         * @param tagName the tag name
         */
        private PlaceOrderTag(String tagName) {
            this.tagName = tagName;
        }

        @Override
        public final String getLabel() {
            return tagName;
        }
    }

    /** The status. */
    private String status;
    
    /** The information. */
    private String information;
    
    /** The error. */
    private String error;
    
    /** The error code. */
    private String errorCode;
    
    /** The order status. */
    private String orderStatus;
    
    /** The order no. */
    private String orderNo;
    
    /**
     * Instantiates a new place order response.
     *
     * @param source the source
     */
    public PlaceOrderResponse(InputSource source) {
        super(source);

        messageCode = 1201;
        current = PlaceOrderTag.NIL;

        // Every field starts as "" before parse() runs, so += appends onto an empty string and any
        // element absent from the reply reads as "".
        status = "";
        information = "";
        error = "";
        errorCode = "";
        orderStatus = "";
        orderNo = "";
        try {
            parse();
        } catch (IOException ex) {
        } catch (SAXException ex) {
        }
    }

    @Override
    public final void resetState() {
        // The label-to-tag map is built only once; NIL is stored under the empty label, so looking
        // up "" gives NIL, not null.
        if (elementHandlers == null) {
            elementHandlers = new HashMap<>();

            for (PlaceOrderTag tagName : PlaceOrderTag.values()) {
                elementHandlers.put(tagName.getLabel(), tagName);
            }
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Unknown element names set current to NIL, so their text falls to the default branch.
        if (elementHandlers.get(localName) == null) {
            current = PlaceOrderTag.NIL;
        } else {
            current = elementHandlers.get(localName);
            switch ((PlaceOrderTag) elementHandlers.get(current.getLabel())) {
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
            PlaceOrderTag tag = (PlaceOrderTag) elementHandlers.get(current.getLabel());
            // Each chunk is trimmed separately, so spaces at chunk edges are dropped before the
            // text is joined.
            String value = new String(data, start, length).trim();

            switch (tag) {
                case STATUS:
                    status += value;
                    break;
                case INFORMATION:
                    // The whole accumulated information text is split again after every chunk, so
                    // when the text arrives in pieces, the last pass sees the complete string and
                    // its values win.
                    information += value;
                    // information holds "key=value,key=value" with the order number and order status
                    String[] params = information.split(",");
                    // Only exactly two comma-separated pairs are read:
                    // "order_no=A1,order_status=Q" sets orderNo to "A1" and orderStatus to "Q",
                    // while one or three pairs leave both fields unchanged.
                    if(params != null && params.length == 2) {
                        for(String param : params) {
                        	String[] key_value = param.split("=");
	                        // A pair must split into exactly two pieces, so "order_no=" or a value
	                        // that contains "=" is skipped; keys other than the two handled below
	                        // are ignored.
	                        if(key_value != null && key_value.length == 2) {
	                        	if(key_value[0].equals("order_no")) {
	                        		orderNo = key_value[1];
	                        	} else if(key_value[0].equals("order_status")) {
	                        		orderStatus = key_value[1];
	                        	}
	                        }
                        }
                    }                    	
                    break;
                case ERROR:
                    error += value;
                    break;
                case ERROR_CODE:
                    errorCode += value;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gets the order status.
     *
     * @return the order status
     */
    public final String getOrderStatus() {
    	return orderStatus;
    }
    
    /**
     * Gets the order no.
     *
     * @return the order no
     */
    public final String getOrderNo() {
    	return orderNo;
    }
    
    @Override
    public final String toString() {
        // Shows the raw information text beside the two values parsed from it.
        return String.format("PlaceOrderResponse [staus=%s, infomation=%s, error=%s, errorCode=%s, orderStatus=%s, orderNo=%s]", status, information, error, errorCode, orderStatus, orderNo);
    }
}
