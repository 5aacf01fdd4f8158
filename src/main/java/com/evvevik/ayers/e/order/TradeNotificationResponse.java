/*
 * Reads a trade notification XML message through SAX callbacks, collecting order-level values into
 * string fields and each trade element into a Trade added to a list. The constructor prepares the
 * list and starts parsing, and resetState builds the label-to-field map that startElement,
 * endElement and characters all look up. startElement records which field is current and opens a
 * new Trade, characters appends trimmed text to that field, and endElement stores the finished
 * Trade. Price and quantity go to the open Trade while one is being parsed, otherwise to the
 * message-level fields.
 */
package com.evvevik.ayers.e.order;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.NotificationParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a trade notification message from the server.
 *
 */
public final class TradeNotificationResponse extends NotificationParser {

    /**
     * Each constant's label is an XML element local name and serves as its key in elementHandlers;
     * NIL, with an empty label, marks text that belongs to no recognized element.
     */
    private enum TradeField implements Labeled {

        NIL(""),
        MESSAGE("message"),
        TRADE("trade"),
        TRADE_ID("trade_id"),
        TRADE_DATE("trade_date"),
        TRADE_CREATE_TIME("create_time"),
        TRADE_EXCH_TRADE_REF("exch_trade_ref"),
        TRADE_CHARGE("charge"),
        REFERENCE("reference"),
        REFERENCE1("reference1"),
        UPDATED_TIME("updated_time"),
        PRICE("price"),
        QTY("qty"),
        OUTSTANDING_QTY("outstand_qty"),
        EXEC_QTY("exec_qty"),
        EXEC_PRICE("exec_price"),
        ORDER_STATUS("order_status"),
        ORDER_SUB_STATUS("order_sub_status"),
        CR_ACTION_CODE("cr_action_code"),
        CR_AMEND_STATUS("cr_amend_status"),
        LAST_ORDER_ACTION_CODE("last_order_action_code"),
        ORDER_NO("order_no"),
        REJECT_REASON("reject_reason"),
        BS_FLAG("bs_flag"),
        CLIENT_ACC_CODE("client_acc_code"),
        EXCHANGE_CODE("exchange_code"),
        PRODUCT_CODE("product_code"),
        ORDER_TYPE("order_type"),
        INPUT_CHANNEL("input_channel"),
        HOLD_RELEASE_CONDITION("hold_release_condition");

        private String tagValue;

        TradeField(String label) {
            tagValue = label;
        }

        @Override
        public final String getLabel() {
            return tagValue;
        }

    }

    /**
     * Finished trades in the order their closing tags are met; it must exist before parse runs
     * because endElement adds to it.
     */
    private ArrayList<Trade> trades;
    /**
     * Receives trade-level text; replaced with a fresh Trade at every opening trade tag.
     */
    private Trade currentTrade = null;
    /**
     * True between an opening and a closing trade tag, and the only thing that decides whether
     * price and qty text goes to currentTrade or to the message fields.
     */
    private boolean isParsingTrade = false;
    /**
     * Message-level values start empty so characters can append to them, and any element missing
     * from the message reads back as an empty string.
     */
    private String reference = "";
    private String reference1 = "";
    private String updatedTime = "";
    private String price = "";
    private String qty = "";
    private String outstandingQty = "";
    private String execQty = "";
    private String execPrice = "";
    private String orderStatus = "";
    private String orderSubStatus = "";
    private String crActionCode = "";
    private String crAmendStatus = "";
    private String lastOrderActionCode = "";
    private String orderNo = "";
    private String rejectReason = "";
    private String bsFlag = "";
    private String clientAccCode = "";
    private String exchangeCode = "";
    private String productCode = "";
    private String orderType = "";
    private String inputChannel = "";
    private String holdReleaseCondition = "";

    public TradeNotificationResponse(InputSource in) {
        super(in);
        this.messageCode = 1205;
        // Starting at NIL sends any text seen before the first element to the default branch of
        // characters.
        this.current = TradeField.NIL;
        trades = new ArrayList<Trade>();
        // IOException and SAXException are caught and dropped, so the constructor never throws
        // them and the object keeps whatever state it had reached when parsing stopped.
        try {
            parse();
        }
        catch (IOException ioe) {
            // Do nothing
        }
        catch (SAXException se) {
            // Do nothing
        }
    }

    @Override
	public final void resetState() {
		// The map is built once and reused on later resets; NIL is stored under the empty label,
		// so looking it up by label returns NIL.
		if (this.elementHandlers == null) {
            elementHandlers = new HashMap<String, Labeled>();
            for (TradeField tf : TradeField.values()) {
				elementHandlers.put(tf.getLabel(), tf);
			}
		}
	}

    @Override
	public final void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {

        // An unknown element sets current to NIL so its text is ignored instead of being appended
        // to the previously recognized field.
        if (this.elementHandlers.get(localName) != null) {
            current = (TradeField)this.elementHandlers.get(localName);
            if (current == TradeField.MESSAGE) {                
                // Attributes are read only on the message element; attributes on every other
                // element are ignored.
                readAttributes(uri,atts);
            }
            else if (current == TradeField.TRADE) {
                isParsingTrade = true;
                currentTrade = new Trade();
            }
		}
		else {
            current = TradeField.NIL;
		}
	}

    @Override
    public final void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // An unknown name yields null, which never equals TRADE. current is not reset here, so
        // text after a closing tag still targets that field, but it is usually whitespace that
        // trims to nothing.
        TradeField field = (TradeField)this.elementHandlers.get(localName);
        if (field == TradeField.TRADE) {
            isParsingTrade = false;
            trades.add(currentTrade);
        }
    }

    // Appends the element text to the field of the element currently being parsed
    @Override
	public final void characters(final char[] ch, final int start, final int length) {
        if (this.current != null) {
            // Because the map is keyed by each constant's own label, this lookup returns the same
            // constant as current.
            TradeField field = (TradeField)this.elementHandlers.get(current.getLabel());
            // SAX may deliver one element's text in several calls, so each chunk is trimmed and
            // appended: "12" delivered as "1" then "2" ends as "12", and whitespace-only text
            // between tags adds "".
            String value = new String(ch, start, length).trim();

            switch (field) {
                case TRADE_ID:
                    currentTrade.tradeId += value;
                    break;
                case TRADE_DATE:
                    currentTrade.tradeDate += value;
                    break;
                case TRADE_CREATE_TIME:
                    currentTrade.createTime += value;
                    break;
                case TRADE_EXCH_TRADE_REF:
                    currentTrade.exchTradeRef += value;
                    break;
                case TRADE_CHARGE:
                    currentTrade.charge += value;
                    break;
                case REFERENCE:
                    reference += value;
                    break;
                case REFERENCE1:
                    reference1 += value;
                    break;
                case UPDATED_TIME:
                    updatedTime += value;
                    break;
                case PRICE:
                    // With price 10.5 inside a trade element and 11 outside it, currentTrade.price
                    // becomes "10.5" and the message price becomes "11".
                    if (isParsingTrade) {
                        currentTrade.price += value;
                    }
                    else {
                        price += value;
                    }
                    break;
                case QTY:
                    if (isParsingTrade) {
                        currentTrade.qty += value;
                    }
                    else {
                        qty += value;
                    }
                    break;
                case OUTSTANDING_QTY:
                    outstandingQty += value;
                    break;
                case EXEC_QTY:
                    execQty += value;
                    break;
                case EXEC_PRICE:
                    execPrice += value;
                    break;
                case ORDER_STATUS:
                    orderStatus += value;
                    break;
                case ORDER_SUB_STATUS:
                    orderSubStatus += value;
                    break;
                case CR_ACTION_CODE:
                    crActionCode += value;
                    break;
                case CR_AMEND_STATUS:
                    crAmendStatus += value;
                    break;
                case LAST_ORDER_ACTION_CODE:
                    lastOrderActionCode += value;
                    break;
                case ORDER_NO:
                    orderNo += value;
                    break;
                case REJECT_REASON:
                    rejectReason += value;
                    break;
                case BS_FLAG:
                    bsFlag += value;
                    break;
                case CLIENT_ACC_CODE:
                    clientAccCode += value;
                    break;
                case EXCHANGE_CODE:
                    exchangeCode += value;
                    break;
                case PRODUCT_CODE:
                    productCode += value;
                    break;
                case ORDER_TYPE:
                    orderType += value;
                    break;
                case INPUT_CHANNEL:
                    inputChannel += value;
                    break;
                case HOLD_RELEASE_CONDITION:
                    holdReleaseCondition += value;
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public final String toString() {
        // Lists only message-level fields and the parse flag; the collected trades are not
        // included.
        return "TradeNotificationResponse [reference="
                + reference + ", reference1=" + reference1 + ", updatedTime="
                + updatedTime + ", price=" + price + ", qty=" + qty
                + ", outstandingQty=" + outstandingQty + ", execQty=" + execQty
                + ", execPrice=" + execPrice + ", orderStatus=" + orderStatus
                + ", orderSubStatus=" + orderSubStatus + ", crActionCode="
                + crActionCode + ", crAmendStatus=" + crAmendStatus
                + ", lastOrderActionCode=" + lastOrderActionCode + ", orderNo="
                + orderNo + ", rejectReason=" + rejectReason + ", bsFlag="
                + bsFlag + ", clientAccCode=" + clientAccCode + ", exchangeCode="
                + exchangeCode + ", productCode=" + productCode + ", orderType="
                + orderType + ", inputChannel=" + inputChannel
                + ", holdReleaseCondition=" + holdReleaseCondition
                + ", isParsingTrade=" + isParsingTrade + "]";
    }

    /**
     * An inner class, so each Trade keeps a reference to the response that created it; its fields
     * are filled directly by the outer characters method.
     */
    public final class Trade {

        private String tradeId = "";
        private String tradeDate = "";
        private String price = "";
        private String qty = "";
        private String createTime = "";
        private String exchTradeRef = "";
        private String charge = "";

        @Override
        public final String toString() {
            return "Trade [tradeId=" + tradeId + ", tradeDate=" + tradeDate
                    + ", price=" + price + ", qty=" + qty + ", createTime="
                    + createTime + ", exchTradeRef=" + exchTradeRef
                    + ", charge=" + charge + "]";
        }
        
    }
}
