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
 * Parses an order recovery notification into order-level fields plus one Trade per <trade>
 * element, kept in document order.
 */
public final class OrderRecoveryNotificationResponse extends NotificationParser {
	/**
	 * Trades parsed from the <trade> elements
	 */
	private ArrayList<Trade> trades;
	/** 
	 * Trade instance variable used to store info for certain fields while parsing
	*/
	private Trade currentTrade = null;
	/**
	 * True if an element within a trade is being parsed
	 */
	private boolean parsingTrade = false;
	/**
	 * Holds the data of a <trade> element
	 */
	public final class Trade {
		private String tradeId;
		private String tradeDate;
		private String price;
		private String qty;
		private String createTime;
		private String exchTradeRef;
		private String charge;
		
		/**
		 * Fields start as "" so that the += appends in characters() build each value from its
		 * first chunk.
		 */
		public Trade() {
			tradeId = "";
			tradeDate = "";
			price = "";
			qty = "";
			createTime = "";
			exchTradeRef = "";
			charge = "";
		}
		
		@Override
		public final String toString() {			
			return "Trade [tradeId=" + tradeId +
					", tradeDate=" + tradeDate +
					", price=" + price +
					", qty=" + qty +
					", createTime=" + createTime +
					", exchTradeRef=" + exchTradeRef +
					", charge=" + charge + "]";
			}
	}
	
	private String reference;
	private String reference1;
	private String updatedTime;
	private String price;
	private String qty;
	private String outstandingQty;
	private String execQty;
	private String execPrice;
	private String orderStatus;
	private String orderSubStatus;
	private String crActionCode;
	private String crAmendStatus;
	private String lastOrderActionCode;
	private String orderNo;
	private String rejectReason;
	private String bsFlag;
	private String clientAccCode;
	private String exchangeCode;
	private String productCode;
	private String orderType;
	private String inputChannel;
	private String holdReleaseCondition;
	private String endOfRecovery;

	/**
	 * Contains the XML tags as well as matching fields
	 */
	private enum OrderRecoveryField implements Labeled {
		/**
		 * price and qty have no trade-specific constants; characters() routes them using
		 * parsingTrade. The trade_* and create_time constants always write to currentTrade.
		 */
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
		HOLD_RELEASE_CONDITION("hold_release_condition"),
		
		
		END_OF_RECOVERY("end_of_recovery");
		
		
		private String label;
		OrderRecoveryField(String label) {
			this.label = label;
		}
		@Override
		public final String getLabel() {
			return label;
		}
	}

	/**
	 * Constructor, initializes the working variables and parses the response
	 */
	public OrderRecoveryNotificationResponse(InputSource xml) {
		super(xml);
		
		reference = "";
		reference1 = "";
		updatedTime = "";
		price = "";
		qty = "";
		outstandingQty = "";
		execQty = "";
		execPrice = "";
		orderStatus = "";
		orderSubStatus = "";
		crActionCode = "";
		crAmendStatus = "";
		lastOrderActionCode = "";
		orderNo = "";
		rejectReason = "";
		bsFlag = "";
		clientAccCode = "";
		exchangeCode = "";
		productCode = "";
		orderType = "";
		inputChannel = "";
		holdReleaseCondition = "";
		endOfRecovery = "";
		
		// current and trades must be set before parse(), since the SAX callbacks read current and
		// add to trades.
		messageCode = 1206;
		current = OrderRecoveryField.NIL;
		trades = new ArrayList<Trade>();
		// Parses the xml response.
		try {
			// A parse exception is dropped; fields and trades keep what was collected before it.
			parse();
		} catch (IOException e) {
		} catch (SAXException se) {
		}
	}

	/**
	 * Builds the map from element names to fields, if it does not exist yet.
	 */
	@Override
	public final void resetState() {
		if (elementHandlers == null) {
			elementHandlers = new HashMap<String, Labeled>();
			for (OrderRecoveryField field : OrderRecoveryField.values()) {
				elementHandlers.put(field.getLabel(), field);
			}
		}
	}

	/**
	 * Called at the start of every element. Saves the current element for later use,
	 * and also calls readAttributes() to read the attributes of <message>.
	 */
	@Override
	public final void startElement(String url, String name, String prefixedName, Attributes attrList) throws SAXException {
		if (elementHandlers.get(name) != null) {
			current = elementHandlers.get(name);
			// If the new element is <message> Reads the attributes
			if (current == OrderRecoveryField.MESSAGE) {
				// Reads in the attributes from the element.
				readAttributes(url, attrList);
			// If a <trade> is being parsed, create a new Trade object and set parsingTrade to true
			} else if (current == OrderRecoveryField.TRADE) {
				parsingTrade = true;
				// A new Trade is made for each <trade>, so every list entry is a separate object.
				currentTrade = new Trade();
			}
		} else {
			// If the element is not recognised, set the current element to NIL
			current = OrderRecoveryField.NIL;
		}
	}
	
	/**
	 * Called after the end of every element.
	 * When the </trade> closing tag is found, resets parsingTrade to false and adds the
	 * current Trade object to trades.
	 */
	@Override
	public final void endElement(String url, String name, String qname) throws SAXException {
		// Only </trade> is acted on. current keeps the last element seen, so text after any other
		// end tag is still credited to that element.
		if (elementHandlers.get(name) == OrderRecoveryField.TRADE) {
			parsingTrade = false;
			// currentTrade still points at this trade afterwards. Because parsingTrade is now
			// false, later price and qty text goes to the order fields.
			trades.add(currentTrade);
		}
	}
	
	
	/**
	 * Called whenever a Character node is met inside an element
	 */
	@Override
	public final void characters(char[] ac, int i, int j) {
		if (current == null) {
			return;
		}
		// Maps current back to its constant through its label, which relies on labels being
		// unique.
		OrderRecoveryField field = (OrderRecoveryField)elementHandlers.get(current.getLabel());
		String str = new String(ac, i, j).trim();
		
		switch (field) {
		
		// currentTrade is null until the first <trade> starts, so these elements are expected only
		// inside a trade. create_time is always read as a trade field.
		case TRADE_ID:
			currentTrade.tradeId += str;
			break;
		case TRADE_DATE:
			currentTrade.tradeDate += str;
			break;
		case TRADE_CREATE_TIME:
			currentTrade.createTime += str;
			break;
		case TRADE_EXCH_TRADE_REF:
			currentTrade.exchTradeRef += str;
			break;
		case TRADE_CHARGE:
			currentTrade.charge += str;
			break;
		case REFERENCE:
			reference += str;
			break;
		case REFERENCE1:
			reference1 += str;
			break;
		case UPDATED_TIME:
			updatedTime += str;
			break;
		case PRICE:
			// The same <price> tag fills the trade's price while a <trade> is open and the order's
			// price otherwise.
			if(parsingTrade) {
				currentTrade.price += str;
			} else {
				price += str;
			}	
			break;
		case QTY:
			if(parsingTrade) {
				currentTrade.qty += str;
			} else {
				qty += str;
			}
			break;
		case OUTSTANDING_QTY:
			outstandingQty += str;
			break;
		case EXEC_QTY:
			execQty += str;
			break;
		case EXEC_PRICE:
			execPrice += str;
			break;
		case ORDER_STATUS:
			orderStatus += str;
			break;
		case ORDER_SUB_STATUS:
			orderSubStatus += str;
			break;
		case CR_ACTION_CODE:
			crActionCode += str;
			break;
		case CR_AMEND_STATUS:
			crAmendStatus += str;
			break;
		case LAST_ORDER_ACTION_CODE:
			lastOrderActionCode += str;
			break;
		case ORDER_NO:
			orderNo += str;
			break;
		case REJECT_REASON:
			rejectReason += str;
			break;
		case BS_FLAG:
			bsFlag += str;
			break;
		case CLIENT_ACC_CODE:
			clientAccCode += str;
			break;
		case EXCHANGE_CODE:
			exchangeCode += str;
			break;
		case PRODUCT_CODE:
			productCode += str;
			break;
		case ORDER_TYPE:
			orderType += str;
			break;
		case INPUT_CHANNEL:
			inputChannel += str;
			break;	
		case HOLD_RELEASE_CONDITION:
			holdReleaseCondition += str;
			break;	
		case END_OF_RECOVERY:
			endOfRecovery += str;
			break;	
		default:
			break;
		}	
		}

	public final String getUpdatedTime() {
		return updatedTime;
	}

	public final String getOrderStatus() {
		return orderStatus;
	}

	public final String getOrderNo() {
		return orderNo;
	}

	/**
	 * Describes the parsed values.
	 */
	@Override
	public final String toString() {			
		return "OrderRecoveryNotificationResponse [currentParsingTrade=" + currentTrade +
				", isParsingTrade=" + parsingTrade +
				", reference=" + reference +
				", reference1=" + reference1 +
				", updatedTime=" + updatedTime +
				", price=" + price +
				", qty=" + qty +
				", outstandingQty=" + outstandingQty +
				", execQty=" + execQty +
				", execPrice=" + execPrice +
				", orderStatus=" + orderStatus +
				", orderSubStatus=" + orderSubStatus +
				", crActionCode=" + crActionCode +
				", crAmendStatus=" + crAmendStatus +
				", lastOrderActionCode=" + lastOrderActionCode +
				", orderNo=" + orderNo +
				", rejectReason=" + rejectReason +
				", bsFlag=" + bsFlag +
				", clientAccCode=" + clientAccCode +
				", exchangeCode=" + exchangeCode +
				", productCode=" + productCode +
				", orderType=" + orderType +
				", inputChannel=" + inputChannel +
				", holdReleaseCondition=" + holdReleaseCondition +
				", endOfRecovery=" + endOfRecovery + "]";
	}
}
