/*
 * Turns a single-order enquiry reply, read as SAX events, into plain string fields for the order
 * plus a list of Trade records. The constructor sets the message code and the starting field, then
 * runs the inherited parse. During parsing, resetState maps element names to SingleOrderField
 * constants, startElement picks the field that receives text, characters appends trimmed text to
 * it, and endElement files each finished trade. The current field, the isParsingTrade flag and
 * currentTrade are shared across these callbacks, so results depend on the order in which SAX
 * events arrive. Getters expose the results once construction returns.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SingleOrderEnquiryResponse extends ResponseParser {
	/**
	 * Trades in the order their end tags were seen; each entry is the currentTrade object as it
	 * stood at its closing trade tag.
	 */
	private ArrayList<Trade> trades;
	/**
	 * Trade being filled between a trade start tag and its end tag; it stays set after the end tag
	 * until the next trade opens.
	 */
	private Trade currentTrade = null;

	/**
	 * While true, create_time, price and qty text goes to currentTrade; otherwise it goes to the
	 * order's own fields.
	 */
	private boolean isParsingTrade = false;

	/**
	 * Every text field starts as an empty string, so characters can append with += and an element
	 * that never appears reads as empty rather than null.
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

	/**
	 * Element names the parser recognises; each label is the exact local name of an XML element,
	 * and NIL, with the empty label, stands for any element not listed so that its text is
	 * dropped.
	 */
	private enum SingleOrderField implements Labeled {
		NIL(""),
		MESSAGE("message"),
		TRADE("trade"),
		TRADE_ID("trade_id"),
		TRADE_EXCH_TRADE_REF("exch_trade_ref"),
		TRADE_CHARGE("charge"),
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
		;

		private String label;
		private SingleOrderField(String label) {
			this.label = label;
		}

		@Override
		public final String getLabel() {
			return label;
		}
	}

	/**
	 * Parsing runs inside the constructor, so the object is complete once it returns; IOException
	 * and SAXException are caught and dropped, which leaves unreached fields at their empty
	 * defaults and keeps only trades that had already closed.
	 */
	public SingleOrderEnquiryResponse(InputSource in) {
		super(in);
		this.messageCode = 1303;
		// Starting at NIL means text seen before the first recognised element matches no case in
		// characters and is ignored.
		this.current = SingleOrderField.NIL;
		this.trades = new ArrayList<SingleOrderEnquiryResponse.Trade>();
		try {
			this.parse();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}

	@Override
	public final void resetState() {
		if (elementHandlers == null) {
			elementHandlers = new HashMap<String, Labeled>();
			for (SingleOrderField loop : SingleOrderField.values()) {
				elementHandlers.put(loop.getLabel(), loop);
			}
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// An unknown element switches current to NIL, so its text is ignored instead of being
		// appended to the previously open field.
		if (elementHandlers.get(localName) != null) {
			current = elementHandlers.get(localName);
			// The message element carries its data as attributes, which go to the inherited
			// readAttributes; a trade element starts a fresh Trade so that values from the
			// previous trade are not mixed in.
			if (current == SingleOrderField.MESSAGE) {
				this.readAttributes(uri, attributes);
			} else if (current == SingleOrderField.TRADE) {
				this.isParsingTrade = true;
				this.currentTrade = new Trade();
			}
		} else {
			current = SingleOrderField.NIL;
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		// Only the trade end tag matters here; current is not reset, so text after any closing tag
		// still goes to the last opened field, and trimming turns whitespace-only text into an
		// empty append.
		if (elementHandlers.get(localName) == SingleOrderField.TRADE) {
			this.isParsingTrade = false;
			this.trades.add(currentTrade);
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node in several calls, so every field is appended to rather
		// than assigned; for example, chunks "12" and "34" for qty give "1234".
		if (current != null) {
			// Looking current up by its own label returns the same constant because labels are
			// unique; NIL, MESSAGE and TRADE have no case below, so their text falls through the
			// switch.
			SingleOrderField id = (SingleOrderField) elementHandlers.get(current.getLabel());
			String data = new String(ch, start, length).trim();
			switch (id) {
			// The three trade-only fields write into currentTrade whatever isParsingTrade says, so
			// they rely on a trade start tag having created it.
			case TRADE_ID:
				currentTrade.tradeId += data;
				break;
			case TRADE_EXCH_TRADE_REF:
				currentTrade.exchTradeRef += data;
				break;
			case TRADE_CHARGE:
				currentTrade.charge += data;
				break;
			case REFERENCE:
				reference += data;
				break;
			case REFERENCE1:
				reference1 += data;
				break;
			case UPDATED_TIME:
				updatedTime += data;
				break;
			case CREATE_TIME:
				// create_time, price and qty appear both inside trade and at order level; price
				// inside a trade goes to that trade, while price after the trade end tag goes to
				// the order.
				if (this.isParsingTrade)
					currentTrade.createTime += data;
				else
					createTime += data;
				break;
			case PRICE:
				if (this.isParsingTrade)
					currentTrade.price += data;
				else
					price += data;
				break;
			case QTY:
				if (this.isParsingTrade)
					currentTrade.qty += data;
				else
					qty += data;
				break;
			case OUTSTANDING_QTY:
				outstandingQty += data;
				break;
			case EXEC_QTY:
				execQty += data;
				break;
			case EXEC_PRICE:
				execPrice += data;
				break;
			case ORDER_STATUS:
				orderStatus += data;
				break;
			case ORDER_SUB_STATUS:
				orderSubStatus += data;
				break;
			case CR_ACTION_CODE:
				crActionCode += data;
				break;
			case CR_AMEND_STATUS:
				crAmendStatus += data;
				break;
			case LAST_ORDER_ACTION_CODE:
				lastOrderActionCode += data;
				break;
			case ORDER_NO:
				orderNo += data;
				break;
			case REJECT_REASON:
				rejectReason += data;
				break;
			case BS_FLAG:
				bsFlag += data;
				break;
			case CLIENT_ACC_CODE:
				clientAccCode += data;
				break;
			case EXCHANGE_CODE:
				exchangeCode += data;
				break;
			case PRODUCT_CODE:
				productCode += data;
				break;
			case ORDER_TYPE:
				orderType += data;
				break;
			case INPUT_CHANNEL:
				inputChannel += data;
				break;
			case HOLD_RELEASE_CONDITION:
				holdReleaseCondition += data;
				break;
			case ORDER_VALIDITY:
				orderValidity += data;
				break;
			case ORDER_EXPIRY_DATE:
				orderExpiryDate += data;
				break;
			case CCY:
				ccy += data;
				break;
			}
		}
	}
	
	/**
	 * Inner class holding one trade's values as text; its fields have no setters, so only the
	 * enclosing parser fills them.
	 */
	public final class Trade {
		private String tradeId = "";
		private String price = "";
		private String qty = "";
		private String createTime = "";
		private String exchTradeRef = "";
		private String charge = "";
		
		public final String getTradeId() {
			return tradeId;
		}
		
		public final String getPrice() {
			return price;
		}
		
		public final String getQty() {
			return qty;
		}
		
		public final String getExchTradeRef() {
			return exchTradeRef;
		}
		
		public final String getCharge() {
			return charge;
		}
		
		public final String getCreateTime() {
			return createTime;
		}
		
		
		@Override
		public final String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Trade [tradeId=");
			builder.append(this.tradeId);
			builder.append(", price=");
			builder.append(this.price);
			builder.append(", qty=");
			builder.append(this.qty);
			builder.append(", createTime=");
			builder.append(this.createTime);
			builder.append(", exchTradeRef=");
			builder.append(this.exchTradeRef);
			builder.append(", charge=");
			builder.append(this.charge);
			builder.append("]");
			return builder.toString();
		}
	}
	
	/**
	 * Returns the internal list itself, so changes a caller makes to it show up in this response.
	 */
	public final ArrayList<Trade> getTrades() {
		return trades;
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

	public final String getExecQty() {
		return execQty;
	}

	public final String getExecPrice() {
		return execPrice;
	}

	public final String getOrderStatus() {
		return orderStatus;
	}

	public final String getOrderNo() {
		return orderNo;
	}

	public final String getRejectReason() {
		return rejectReason;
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
	
	/**
	 * Includes the parser's working state (the last currentTrade and isParsingTrade) but not the
	 * trades list, orderValidity, orderExpiryDate or ccy.
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SingleOrderEnquiryResponse [currentParsingTrade=");
		builder.append(this.currentTrade);
		builder.append(", isParsingTrade=");
		builder.append(this.isParsingTrade);
		builder.append(", reference=");
		builder.append(this.reference);
		builder.append(", reference1=");
		builder.append(this.reference1);
		builder.append(", updatedTime=");
		builder.append(this.updatedTime);
		builder.append(", createTime=");
		builder.append(this.createTime);
		builder.append(", price=");
		builder.append(this.price);
		builder.append(", qty=");
		builder.append(this.qty);
		builder.append(", outstandingQty=");
		builder.append(this.outstandingQty);
		builder.append(", execQty=");
		builder.append(this.execQty);
		builder.append(", execPrice=");
		builder.append(this.execPrice);
		builder.append(", orderStatus=");
		builder.append(this.orderStatus);
		builder.append(", orderSubStatus=");
		builder.append(this.orderSubStatus);
		builder.append(", crActionCode=");
		builder.append(this.crActionCode);
		builder.append(", crAmendStatus=");
		builder.append(this.crAmendStatus);
		builder.append(", lastOrderActionCode=");
		builder.append(this.lastOrderActionCode);
		builder.append(", orderNo=");
		builder.append(this.orderNo);
		builder.append(", rejectReason=");
		builder.append(this.rejectReason);
		builder.append(", bsFlag=");
		builder.append(this.bsFlag);
		builder.append(", clientAccCode=");
		builder.append(this.clientAccCode);
		builder.append(", exchangeCode=");
		builder.append(this.exchangeCode);
		builder.append(", productCode=");
		builder.append(this.productCode);
		builder.append(", orderType=");
		builder.append(this.orderType);
		builder.append(", inputChannel=");
		builder.append(this.inputChannel);
		builder.append(", holdReleaseCondition=");
		builder.append(this.holdReleaseCondition);
		builder.append("]");
		return builder.toString();
	}
}
