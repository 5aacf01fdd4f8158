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
 * A <code>OrderXmlHandler</code> object provides dedicated method for handling
 * the parsing of order xml responses.
 */
public final class OrderXmlHandler extends ResponseParser {
	/**
	 * <code>ElementName</code> represents all the XML tags that will be
	 * handled by the parser.
	 */
	private enum ElementName implements Labeled {
		/**
		 * NIL marks text outside any known element, and characters does nothing for it.
		 */
		NIL(""),
		MESSAGE("message"),
		ORDER("order"),
		TRADE("trade"),
		
		// Trade elements
		TRADE_ID("trade_id"),
		TRADE_EXCH_TRADE_REF("exch_trade_ref"),
		TRADE_CHARGE("charge"),
		
		// Order elements
		REFERENCE("reference"),
		REFERENCE1("reference1"),
		UPDATED_TIME("updated_time"),
		CREATE_TIME("create_time"),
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
		ORDER_VALIDITY("order_validity"),
		ORDER_EXPIRY_DATE("order_expiry_date"),
		CCY("ccy");
		
		/**
		 * a <code>String</code> value containing the tag name.
		 */
		private String xmlName;
		
		/**
		 * This constructor associates a <code>String</code> tag name to a
		 * particular element name.
		 * 
		 * @param xmlName
		 *            a <code>String</code> value representing the tag name.
		 */
		ElementName(String xmlName) {
			this.xmlName = xmlName;
		}
		
		/**
		 * <code>getLabel</code> provides the associated tag name for this
		 * element.
		 * 
		 * @see com.evvevik.ayers.labels.Labeled#getLabel()
		 * @return a <code>String</code> value denoting the label.
		 */
		@Override
		public final String getLabel() {
			return this.xmlName;
		}
	}
	
	/**
	 * This class stores the elements of a <b>trade</b> in 
	 * an order xml response.
	 */
	public final class Trade {
		/**
		 * a <code>String</code> object representing the trade id.
		 */
		private String tradeId;
		/**
		 * a <code>String</code> object representing the price.
		 */
		private String price;
		/**
		 * a <code>String</code> object representing the trade qty.
		 */
		private String qty;
		/**
		 * a <code>String</code> object denoting the creation time of the trade.
		 */
		private String createTime;
		/**
		 * a <code>String</code> object representing the exchange trade reference.
		 */
		private String exchTradeRef;
		/**
		 * a <code>String</code> object representing the charges.
		 */
		private String charge;
		
		/**
		 * Fields start empty for the same reason as in Order, since characters appends to them.
		 */
		Trade() {
			tradeId = "";
			price = "";
			qty = "";
			createTime = "";
			exchTradeRef = "";
			charge = "";
		}
		
		public final String toString() {
			return "Trade [tradeId=" + tradeId + ", price=" + price + 
					", qty=" + qty + ", createTime=" + createTime + 
					", exchTradeRef=" + exchTradeRef + ", charge=" + charge + "]";
		}
	}
	
	/**
	 * This class stores the elements of an <b>order</b> in 
	 * an order xml response.
	 */
	public final class Order implements com.evvevik.ayers.response.Order {
		/**
		 * Every field starts as an empty string so that += in characters yields just the text
		 * read. Starting from null would put "null" in front of it.
		 */
		private String reference = "";
		private String reference1 = "";
		private String updatedTime = "";
		private String createTime = "";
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
		private String orderValidity = "";
		private String orderExpiryDate = "";
		private String ccy = "";
		
		private ArrayList<Trade> trades;
		
		Order() {
			trades = new ArrayList<Trade>();
		}
		
		public final String getUpdatedTime() {
			return updatedTime;
		}

		public final String getCreateTime() {
			return createTime;
		}

		public final String getPrice() {
			return price;
		}

		public final String getQty() {
			return qty;
		}

		public final String getOutstandingQty() {
			return outstandingQty;
		}

		public final String getExecQty() {
			return execQty;
		}

		public final String getOrderStatus() {
			return orderStatus;
		}

		public final String getOrderNo() {
			return orderNo;
		}

		public final String getBsFlag() {
			return bsFlag;
		}

		public final String getExchangeCode() {
			return exchangeCode;
		}

		public final String getProductCode() {
			return productCode;
		}

		public final String getOrderType() {
			return orderType;
		}

		public final String getHoldReleaseCondition() {
			return holdReleaseCondition;
		}

		public final String toString() {
			return "Order [reference=" + reference + ", reference1=" + reference1 +
					", updatedTime=" + updatedTime + ", createTime=" + createTime +
					", price=" + price + ", qty=" + qty + ", outstandingQty=" + outstandingQty +
					", execQty=" + execQty + ", execPrice=" + execPrice + 
					", orderStatus=" + orderStatus + ", orderSubStatus=" + orderSubStatus + 
					", crActionCode=" + crActionCode + ", crAmendStatus=" + crAmendStatus + 
					", lastOrderActionCode=" + lastOrderActionCode + ", orderNo=" + orderNo +
					", rejectReason=" + rejectReason + ", bsFlag=" + bsFlag + 
					", clientAccCode=" + clientAccCode + ", exchangeCode=" + exchangeCode +
					", productCode=" + productCode + ", orderType=" + orderType +
					", inputChannel=" + inputChannel + ", holdReleaseCondition=" + holdReleaseCondition +
					"]";
		}
	}
	
	/**
	 * a <code>Trade</code> object storing the trade currently being read
	 * by the parser.
	 */
	private Trade currentTrade = null;
	/**
	 * a <code>Order</code> object storing the order currently being read
	 * by the parser.
	 */
	private Order currentOrder = null;
	
	/**
	 * a <code>boolean</code> value stating whether the current handling is
	 * in the trade element.
	 */
	private boolean inTrade = false;
	
	/**
	 * a <code>ArrayList</code> value containing all the orders read into the
	 * parser.
	 */
	private ArrayList<Order> orders;
	
	/**
	 * <code>OrderXmlHandler</code> is a constructor that parses the order
	 * xml given by the input source.
	 * 
	 * @param source
	 *            a <code>InputSource</code> object storing the input
	 *            stream to the xml.
	 */
	public OrderXmlHandler(InputSource source) {
		super(source);
		this.messageCode = 1302;
		// current starts as NIL, so text before any known tag is ignored and characters never sees
		// null.
		this.current = ElementName.NIL;
		orders = new ArrayList<Order>();
		// Parse errors are ignored; the orders read so far stay available.
		try {
			parse();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
	
	/**
	 * <code>resetState</code> is an overridden method that resets the state
	 * of the parser. If the <code>elementName</code> <code>Map</code>
	 * has not been initialized, then it is constructed and the element names
	 * are bound to the elements of the <code>ElementName</code> enum.
	 * 
	 * @see com.evvevik.ayers.message.ResponseParser#resetState()
	 */
	@Override
	public final void resetState() {
		// The map is built only on the first call. Later calls keep it and change no other state.
		if (elementHandlers == null) {
			elementHandlers = new HashMap<String, Labeled>();
			
			for (Labeled element : ElementName.values())
				elementHandlers.put(element.getLabel(), element);
		}
	}
	
	/**
	 * This method handles the beginning of the element as it is being parsed.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// startElement needs the map built by resetState. Unknown tags set current to NIL so that
		// their text is dropped instead of added to the previous field.
		if (elementHandlers.get(localName) != null) {
			current = elementHandlers.get(localName);
			if (current == ElementName.MESSAGE)
				readAttributes(uri, attributes);
			else if (current == ElementName.TRADE) {
				// inTrade stays true until the trade closes, sending the shared tags to the trade
				// rather than the order.
				this.inTrade = true;
				this.currentTrade = new Trade();
			} else if (current == ElementName.ORDER)
				this.currentOrder = new Order();
		} else
			current = ElementName.NIL;
	}
	
	/**
	 * This method handles the end of the element as it is being parsed.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		// A trade is added to whichever order is open when the trade closes, so trade elements
		// must sit inside an order. Otherwise currentOrder is null or an order already added to
		// the list.
		if (elementHandlers.get(localName) == ElementName.TRADE) {
			this.inTrade = false;
			this.currentOrder.trades.add(currentTrade);
		} else if (elementHandlers.get(localName) == ElementName.ORDER) {
			// An order joins the list only at its closing tag, so an order cut short by a parse
			// error is left out.
			this.orders.add(this.currentOrder);
		}
	}
	
	/**
	 * This method is the handler for retrieving the characters in an element.
	 * The name of the element can be retrieved by casting the current state of
	 * the <code>Labeled</code> enum to a <code>ElementName</code> enum.
	 */
	@Override
	public final void characters(char[] chars, int start, int length) {
		// Text always goes to the element last opened, because endElement never resets current.
		// The trim below makes the whitespace between a closing tag and the next opening tag add
		// nothing.
		if (current != null) {
			// current is always taken from elementHandlers, so this lookup hands it back and the
			// cast to ElementName holds.
			ElementName element = (ElementName) elementHandlers.get(current.getLabel());
			// SAX may deliver one element's text over several calls, so every field grows with +=
			// rather than being assigned. For example, qty text arriving as "12" and then "34"
			// gives "1234".
			String value = new String(chars, start, length).trim();
			
			switch (element) {
				// Trade fields need an open trade. Before the first trade currentTrade is null and
				// this throws; after a trade closes, the text lands in that earlier trade.
				case TRADE_ID:
					this.currentTrade.tradeId += value;
					break;
				case TRADE_EXCH_TRADE_REF:
					this.currentTrade.exchTradeRef += value;
					break;
				case TRADE_CHARGE:
					this.currentTrade.charge += value;
					break;
				// Order fields likewise need an order already started, since currentOrder is null
				// until the first order tag.
				case REFERENCE:
					this.currentOrder.reference += value;
					break;
				case REFERENCE1:
					this.currentOrder.reference1 += value;
					break;
				case UPDATED_TIME:
					this.currentOrder.updatedTime += value;
					break;
				// The create_time, price and qty tags occur in both orders and trades, so inTrade
				// decides which object receives the text.
				case CREATE_TIME:
					if (this.inTrade)
						this.currentTrade.createTime += value;
					else
						this.currentOrder.createTime += value;
					break;
				case PRICE:
					if (this.inTrade)
						this.currentTrade.price += value;
					else
						this.currentOrder.price += value;
					break;
				case QTY:
					if (this.inTrade)
						this.currentTrade.qty += value;
					else
						this.currentOrder.qty += value;
					break;
				case OUTSTANDING_QTY:
					this.currentOrder.outstandingQty += value;
					break;
				case EXEC_QTY:
					this.currentOrder.execQty += value;
					break;
				case EXEC_PRICE:
					this.currentOrder.execPrice += value;
					break;
				case ORDER_STATUS:
					this.currentOrder.orderStatus += value;
					break;
				case ORDER_SUB_STATUS:
					this.currentOrder.orderSubStatus += value;
					break;
				case CR_ACTION_CODE:
					this.currentOrder.crActionCode += value;
					break;
				case CR_AMEND_STATUS:
					this.currentOrder.crAmendStatus += value;
					break;
				case LAST_ORDER_ACTION_CODE:
					this.currentOrder.lastOrderActionCode += value;
					break;
				case ORDER_NO:
					this.currentOrder.orderNo += value;
					break;
				case REJECT_REASON:
					this.currentOrder.rejectReason += value;
					break;
				case BS_FLAG:
					this.currentOrder.bsFlag += value;
					break;
				case CLIENT_ACC_CODE:
					this.currentOrder.clientAccCode += value;
					break;
				case EXCHANGE_CODE:
					this.currentOrder.exchangeCode += value;
					break;
				case PRODUCT_CODE:
					this.currentOrder.productCode += value;
					break;
				case ORDER_TYPE:
					this.currentOrder.orderType += value;
					break;
				case INPUT_CHANNEL:
					this.currentOrder.inputChannel += value;
					break;
				case HOLD_RELEASE_CONDITION:
					this.currentOrder.holdReleaseCondition += value;
					break;
				case ORDER_VALIDITY:
					this.currentOrder.orderValidity += value;
					break;
				case ORDER_EXPIRY_DATE:
					this.currentOrder.orderExpiryDate += value;
					break;
				case CCY:
					this.currentOrder.ccy += value;
					break;
				case MESSAGE:
				case ORDER:
				case TRADE:
				case NIL:
				default:
					break;
			}
		}
	}
	
	/**
	 * Provides the orders read into the parser.
	 * 
	 * @return a <code>ArrayList</code> object containing the orders read into
	 * the parser.
	 */
	public final ArrayList<Order> getOrders() {
		// This is the handler's own list, not a copy, so changes made by the caller show here too.
		return orders;
	}
}
