/*
 * Parses an order-notification XML message into the plain string fields of one object. The
 * constructor clears every field and then calls the inherited parse(). During parsing,
 * startElement records which known element is open in current, and characters appends that
 * element's trimmed text to the matching field. Both callbacks look up names in elementHandlers,
 * which resetState fills from the enum. toString reports the collected values.
 */
package com.evvevik.ayers.e.order;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.NotificationParser;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class OrderNotificationResponse extends NotificationParser {
	
	/**
	 * Each field holds the trimmed text of one element; it starts as "" and grows by appending, so
	 * text delivered in several character callbacks ends up joined.
	 */
	private String reference;
	private String reference1;
	private String updatedTime;
	private String createTime;
	private String qty;
	private String outstandingQty;
	private String execQty;
	private String execPrice;
	private String price;
	private String orderNo;
	private String orderStatus;
	private String orderSubStatus;
	private String crAmendStatus;
	private String lastOrderActionCode;
	private String rejectReason;
	private String bsFlag;
	private String clientAccCode;
	private String exchangeCode;
	private String productCode;
	private String orderType;
	private String inputChannel;

	/**
	 * Maps each recognised element name to a constant; NIL, with the empty label, stands for any
	 * unlisted element, and MESSAGE marks the element whose attributes are read rather than its
	 * text.
	 */
	private enum OrderNotificationField implements Labeled {
		NIL(""),
		MESSAGE("message"),
		
		REFERENCE("reference"),
		REFERENCE1("reference1"),
		UPDATED_TIME("updated_time"),
		CREATE_TIME("create_time"),
		QTY("qty"),
		OUTSTANDING_QTY("outstand_qty"),
		EXEC_QTY("exec_qty"),
		EXEC_PRICE("exec_price"),
		PRICE("price"),
		ORDER_NO("order_no"),
		ORDER_STATUS("order_status"),
		ORDER_SUB_STATUS("order_sub_status"),
		CR_AMEND_STATUS("cr_amend_status"),
		LAST_ORDER_ACTION_CODE("last_order_action_code"),
		REJECT_REASON("reject_reason"),
		BS_FLAG("bs_flag"),
		CLIENT_ACC_CODE("client_acc_code"),
		EXCHANGE_CODE("exchange_code"),
		PRODUCT_CODE("product_code"),
		ORDER_TYPE("order_type"),
		INPUT_CHANNEL("input_channel");
		
		private String label;
		OrderNotificationField(String label) {
			this.label = label;
		}
		@Override
		public final String getLabel() {
			return label;
		}
	}
	
	public OrderNotificationResponse(InputSource xml) {
		super(xml);

		// Starting every field at "" lets += in characters never append to null, and a missing
		// element shows as empty in toString.
		reference = "";
		reference1 = "";
		updatedTime = "";
		createTime = "";
		qty = "";
		outstandingQty = "";
		execQty = "";
		execPrice = "";
		price = "";
		orderNo = "";
		orderStatus = "";
		orderSubStatus = "";
		crAmendStatus = "";
		lastOrderActionCode = "";
		rejectReason = "";
		bsFlag = "";
		clientAccCode = "";
		exchangeCode = "";
		productCode = "";
		orderType = "";
		inputChannel = "";
		
		// messageCode and current are set before parse(), because the callbacks read current as
		// soon as parsing begins.
		messageCode = 1204;
		current = OrderNotificationField.NIL;
		
		// Read and parse errors are swallowed, so the object is still built and keeps whatever
		// fields were filled before the failure.
		try {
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
		// The map is built once per instance and later calls keep it; labels are unique, so each
		// name maps to exactly one constant.
		if (elementHandlers == null) {
			elementHandlers = new HashMap<String, Labeled>();
			for (OrderNotificationField field : OrderNotificationField.values()) {
				elementHandlers.put(field.getLabel(), field);
			}
		}
	}
	
	/**
	 * Called at the start of every element.
	 */
	@Override
	public final void startElement(String url, String name, String prefixedName, Attributes attrList) throws SAXException {
		// An unknown element switches current to NIL, so its text is not appended to the
		// previously open field.
		if (elementHandlers.get(name) != null) {
			current = elementHandlers.get(name);
			if (current == OrderNotificationField.MESSAGE) {
				readAttributes(url, attrList);
			}
		} else {
			current = OrderNotificationField.NIL;
		}
	}
	
	/**
	 * Called whenever a Character node is met inside an element
	 */
	@Override
	public final void characters(char[] ac, int i, int j) {
		// Guards against text arriving while current has no value.
		if (current == null) {
			return;
		}
		// Looking a constant up by its own label returns current itself, since labels are unique;
		// the cast holds because the map stores only this enum.
		OrderNotificationField field = (OrderNotificationField)elementHandlers.get(current.getLabel());
		// Whitespace-only text, such as indentation between elements, trims to "" and adds
		// nothing. For example, <qty>100</qty> leaves qty as "100".
		String str = new String(ac, i, j).trim();
		
		switch (field) {
		case REFERENCE:
			reference += str;
			break;
		case REFERENCE1:
			reference1 += str;
			break;
		case UPDATED_TIME:
			updatedTime += str;
			break;
		case CREATE_TIME:
			createTime += str;
			break;
		case QTY:
			qty += str;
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
		case PRICE:
			price += str;
			break;
		case ORDER_NO:
			orderNo += str;
			break;
		case ORDER_STATUS:
			orderStatus += str;
			break;
		case ORDER_SUB_STATUS:
			orderSubStatus += str;
			break;
		case CR_AMEND_STATUS:
			crAmendStatus += str;
			break;
		case LAST_ORDER_ACTION_CODE:
			lastOrderActionCode += str;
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
		// NIL and MESSAGE have no field, so their text is dropped.
		default:
			break;
		}			
	}

	/**
	 * Describes the parsed values.
	 */
	@Override
	public final String toString() {			
		// messageType is not set in this file; it is read from the base class.
		return "OrderNotificationResponse [reference=" + reference +
		", reference1=" + reference1 +
		", updatedTime=" + updatedTime +
		", createTime=" + createTime +
		", qty=" + qty +
		", outstandingQty=" + outstandingQty +
		", execQty=" + execQty +
		", execPrice=" + execPrice +
		", price=" + price +
		", orderNo=" + orderNo +
		", orderStatus=" + orderStatus +
		", orderSubStatus=" + orderSubStatus +
		", crAmendStatus=" + crAmendStatus +
		", lastOrderActionCode=" + lastOrderActionCode +
		", rejectReason=" + rejectReason +
		", bsFlag=" + bsFlag +
		", clientAccCode=" + clientAccCode +
		", exchangeCode=" + exchangeCode +
		", productCode=" + productCode +
		", orderType=" + orderType +
		", inputChannel=" + inputChannel +
		", responseType=" + messageType + "]";
	}

}
