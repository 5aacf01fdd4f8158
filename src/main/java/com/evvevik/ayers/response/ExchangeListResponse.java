package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <message><br>
 * <exchange><br>
 * <exchange_code></exchange_code><br>
 * <name></name>        交易所名称（Default)<br>
 * <eng_name></eng_name><br>
 * <big5_name></big5_name><br>
 * <gb_name></gb_name><br>
 * <disallow_order_input></disallow_order_input><br>
 * <disallow_order_update></disallow_order_update><br>
 * </exchange><br>
 * <exchange><br>
 * ...<br>
 * </exchange><br>
 * </message><br>
 */
public final class ExchangeListResponse extends ResponseParser {

    /**
     * Class representing an
     * Exchange.
     */
    public final class Exchange {

        /** The exchange code. */
        private String exchangeCode;
        
        /** The name. */
        private String name;
        
        /** The eng name. */
        private String engName;
        
        /** The big5 name. */
        private String big5Name;
        
        /** The gb name. */
        private String gbName;
        
        /** The disallow order input. */
        private String disallowOrderInput;
        
        /** The disallow order update. */
        private String disallowOrderUpdate;
        
        /**
         * Instantiates a new exchange.
         */
        public Exchange() {
            // Every field starts as an empty string rather than null, so the appends in characters
            // never produce a "null" prefix.
            exchangeCode = "";
            name = "";
            engName = "";
            big5Name = "";
            gbName = "";
            disallowOrderInput = "";
            disallowOrderUpdate = "";
        }

        /**
         * Gets the exchange code.
         *
         * @return the exchange code
         */
        public final String getExchangeCode() {
            return exchangeCode;
        }

        /**
         * Gets the 交易所名称（default).
         *
         * @return the 交易所名称（default)
         */
        public final String getName() {
            return name;
        }

        /**
         * Gets the eng name.
         *
         * @return the eng name
         */
        public final String getEngName() {
            return engName;
        }

        /**
         * Gets the big5 name.
         *
         * @return the big5 name
         */
        public final String getBig5Name() {
            return big5Name;
        }

        /**
         * Gets the gb name.
         *
         * @return the gb name
         */
        public final String getGbName() {
            return gbName;
        }

        @Override
        public final String toString() {
            return "Exchange [exchangeCode=" + exchangeCode + ", name=" + name + ", engName=" + engName + ", big5Name=" + big5Name + ", gbName=" + gbName
                    + ", disallowOrderInput=" + disallowOrderInput + ", disallowOrderUpdate=" + disallowOrderUpdate + "]";
        }
    }

    /** The XML tags of the response. */
    private enum ExchangeListTag implements Labeled {
        
        /** The nil. */
        NIL(""),
        
        /** The message. */
        MESSAGE("message"),
        
        /** The exchange. */
        EXCHANGE("exchange"),
        
        /** The exchange code. */
        EXCHANGE_CODE("exchange_code"),
        
        /** The 交易所名称（默认). */
        NAME("name"),
        
        /** The English name. */
        ENG_NAME("eng_name"),
        
        /** The Big5 (traditional Chinese) name. */
        BIG5_NAME("big5_name"),
        
        /** The GB (simplified Chinese) name. */
        GB_NAME("gb_name"),
        
        /** The disallow order input. */
        DISALLOW_ORDER_INPUT("disallow_order_input"),
        
        /** The disallow order update. */
        DISALLOW_ORDER_UPDATE("disallow_order_update");

        /** The tag name. */
        private String tagName;

        /**
         * Instantiates a new exchange list tag.
         *
         * @param tagName the tag name
         */
        private ExchangeListTag(String tagName) {
            this.tagName = tagName;
        }

        @Override
        public final String getLabel() {
            return tagName;
        }
    }

    /** The current exchange. */
    private Exchange currentExchange;
    
    /** The exchanges. */
    private ArrayList<Exchange> exchanges;

    /**
     * Instantiates a new exchange list response.
     *
     * @param source the source
     */
    public ExchangeListResponse(InputSource source) {
        super(source);

        messageCode = 1203;
        current = ExchangeListTag.NIL;
        // The list has to exist before parse() runs, because endElement adds to it during parsing.
        exchanges = new ArrayList<Exchange>();

        // IOException and SAXException are caught and not rethrown. The list then holds only the
        // exchanges whose closing tag was reached before the failure.
        try {
            parse();
        } catch (IOException ex) {
        } catch (SAXException ex) {
        }
    }

    @Override
    public final void resetState() {
        // The tag map is built only when none exists yet, so later resets reuse it. Each tag maps
        // its own label to itself, and NIL takes the empty label.
        if (elementHandlers == null) {
            elementHandlers = new HashMap<>();

            for (ExchangeListTag tagName : ExchangeListTag.values()) {
                elementHandlers.put(tagName.getLabel(), tagName);
            }
        }
   }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Unknown tags set current to NIL, so their text is dropped. An empty localName matches
        // NIL's "" key and gives the same result.
        if (elementHandlers.get(localName) == null) {
            current = ExchangeListTag.NIL;
        } else {
            current = elementHandlers.get(localName);
            // Labels are unique, so looking current up again by its label returns the same
            // constant. The cast narrows it for the switch.
            switch ((ExchangeListTag) elementHandlers.get(current.getLabel())) {
                case MESSAGE:
                    readAttributes(uri, attributes);
                    break;
                case EXCHANGE:
                    // Each <exchange> gets a fresh Exchange. Text from its child tags fills it
                    // until the closing tag.
                    currentExchange = new Exchange();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void characters(char[] data, int start, int length) {
        if (current != null) {
            ExchangeListTag tag = (ExchangeListTag) elementHandlers.get(current.getLabel());
            // current is reset to NIL at end tags, so whitespace between elements appends nothing.
            // Chunks are kept whole and each value is trimmed once its exchange closes.
            String value = new String(data, start, length);

            switch (tag) {
                case EXCHANGE_CODE:
                    // SAX may deliver one text node in several calls, so the pieces are
                    // concatenated rather than assigned.
                    currentExchange.exchangeCode += value;
                    break;
                case NAME:
                    currentExchange.name += value;
                    break;
                case ENG_NAME:
                    currentExchange.engName += value;
                    break;
                case BIG5_NAME:
                    currentExchange.big5Name += value;
                    break;
                case GB_NAME:
                    currentExchange.gbName += value;
                    break;
                case DISALLOW_ORDER_INPUT:
                	currentExchange.disallowOrderInput += value;
                	break;
                case DISALLOW_ORDER_UPDATE:
                	currentExchange.disallowOrderUpdate += value;
                	break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        // Only a closing </exchange> stores the exchange. One with no child text is still added,
        // holding empty strings, and exchanges with duplicate codes are all kept.
        if (elementHandlers.get(localName) == ExchangeListTag.EXCHANGE) {
            currentExchange.exchangeCode = currentExchange.exchangeCode.trim();
            currentExchange.name = currentExchange.name.trim();
            currentExchange.engName = currentExchange.engName.trim();
            currentExchange.big5Name = currentExchange.big5Name.trim();
            currentExchange.gbName = currentExchange.gbName.trim();
            currentExchange.disallowOrderInput = currentExchange.disallowOrderInput.trim();
            currentExchange.disallowOrderUpdate = currentExchange.disallowOrderUpdate.trim();
            exchanges.add(currentExchange);
        }
        current = ExchangeListTag.NIL;
    }

    /**
     * Gets the exchanges.
     *
     * @return list of Exchanges.
     */
    public final ArrayList<Exchange> getExchanges() {
        // This returns the list field itself, so changes made by the caller show up in this
        // response.
        return exchanges;
    }
}
