/*
 * Reads an order update reply through SAX callbacks into status, information, error and error code
 * strings, and derives an order status and a success flag from the information text. The
 * constructor sets the message code and the starting field, then runs the inherited parse. During
 * parsing, resetState builds the element-name map, startElement chooses the field that receives
 * text and characters appends trimmed text to it.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class UpdateOrderResponse extends ResponseParser {
	private String status = "";
	private String information = "";
	private String error = "";
	private String errorCode = "";
	private String orderStatus = "";
	
	/**
	 * Turns true once information yields an order status of NEW or WA and is never set back to
	 * false; only toString reads it.
	 */
	private boolean success = false;
	
	private enum UpdateOrderField implements Labeled {
		NIL(""),
		MESSAGE("message"),
		STATUS("status"),
		INFORMATION("information"),
		ERROR("error"),
		/**
		 * The element name must match errorCode exactly, mixed case included.
		 */
		ERROR_CODE("errorCode");
		;

		private String label;
		private UpdateOrderField(String label) {
			this.label = label;
		}

		@Override
		public final String getLabel() {
			return label;
		}
	}
	
	/**
	 * Parse failures are swallowed, so fields not yet reached stay empty and success stays false.
	 */
	public UpdateOrderResponse(InputSource in) {
		super(in);
		this.messageCode = 1202;
		this.current = UpdateOrderField.NIL;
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
			for (UpdateOrderField loop : UpdateOrderField.values()) {
				elementHandlers.put(loop.getLabel(), loop);
			}
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// No endElement override exists, so current persists after a closing tag until the next
		// recognised or unknown start tag changes it.
		if (elementHandlers.get(localName) != null) {
			current = elementHandlers.get(localName);
			if (current == UpdateOrderField.MESSAGE) {
				this.readAttributes(uri, attributes);
			}
		} else {
			current = UpdateOrderField.NIL;
		}
	}


	@Override
	public final void characters(char[] ch, int start, int length) {
		if (current != null) {
			UpdateOrderField id = (UpdateOrderField) elementHandlers.get(current.getLabel());
			String data = new String(ch, start, length).trim();
			switch (id) {
			case STATUS:
				status += data;
				break;
			case INFORMATION:
				information += data;
				// information carries "order_status=<value>"
				String[] subData = information.split("=");
				if ( (subData != null) && (subData.length == 2) && subData[0].equals("order_status") ) {
					orderStatus = subData[1];
					if ( orderStatus.equals("NEW") || orderStatus.equals("WA") ) {
						success = true; 
					}
				}
				break;
			case ERROR:
				error += data;
				break;
			case ERROR_CODE:
				errorCode += data;
				break;
			}
		}
	}
	
	public final String getOrderStatus() {
		return orderStatus;
	}
	
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UpdateOrderResponse [staus=");
		builder.append(this.status);
		builder.append(", infomation=");
		builder.append(this.information);
		builder.append(", error=");
		builder.append(this.error);
		builder.append(", errorCode=");
		builder.append(this.errorCode);
		builder.append(", orderStatus=");
		builder.append(this.orderStatus);
		builder.append(", success=");
		builder.append(this.success);
		builder.append("]");
		return builder.toString();
	}
}
