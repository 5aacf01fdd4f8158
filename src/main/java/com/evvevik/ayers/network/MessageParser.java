/*
 * StreamReader hands over each complete frame with setBuffer and then parseBuffer; parseBuffer
 * copies the bytes, zero-pads them to a multiple of 8, decrypts them with Config.cryptKey, trims
 * the text after the document end and runs parseXml. During that SAX pass startElement records
 * messageType, messageNumber and errorReceived in fields, and dispatch then reads those fields to
 * choose which response class to build from a fresh InputSource and which ListenerRegistry method
 * receives it. Because this state lives in fields, the methods are synchronized on the instance so
 * one message is handled at a time.
 */
package com.evvevik.ayers.network;

import android.util.Log;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.e.order.OrderNotificationResponse;
import com.evvevik.ayers.e.order.OrderRecoveryNotificationResponse;
import com.evvevik.ayers.e.order.TradeNotificationResponse;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.ayers.response.ChangeTradingPasswordResponse;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.response.KeepAliveResponse;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.MarketResponse;
import com.evvevik.ayers.response.Message1403;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.protocol.message.response.ResponseParser;
import com.evvevik.protocol.sequence.IdGenerator;
import com.evvevik.util.crypto.cipher.BlockCipher;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <h2>MessageParser Class</h2> <blockquote>MessageParser decrypts one received
 * message at a time, parses its XML to find the message type and number, and
 * passes the corresponding response object to its listeners.</blockquote>
 *
 */
public final class MessageParser extends DefaultHandler implements Runnable {

	/**
	 * Set by setBuffer; parseBuffer copies bytes 0 up to its position, so the caller must leave
	 * the position at the end of the message, not flipped.
	 */
	private ByteBuffer buffer = null;

	/**
	 * Decrypted, trimmed text of the current message, kept so each parse or response constructor
	 * can get its own reader over it.
	 */
	private String xml = null;

	/**
	 * Single-use: a parse reads its reader to the end, so it is rebuilt from xml before every
	 * further use.
	 */
	private InputSource source = null;

	/**
	 * Stays -1 unless startElement finds a message element with a session_key type or a non-empty
	 * msgnum; -1 matches no case, so dispatch falls through to the type checks.
	 */
	private short messageNumber = -1;

	/**
	 * Overwritten from each message element's type attribute and null when that attribute is
	 * absent, which is why dispatch checks for null.
	 */
	private String messageType = "";

	/**
	 * Once true, dispatch sends only an ErrorMessage, whatever the number or type.
	 */
	private boolean errorReceived = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
	}

	/**
	 * Sets the buffer holding the received message and resets the parse state.
	 * 
	 * @param buffer
	 *            Byte buffer.
	 */
	public final synchronized void setBuffer(ByteBuffer buffer) {
		// Cleared before each message so the previous message's number and error flag don't carry
		// over.
		errorReceived = false;
		messageNumber = -1;
		this.buffer = buffer;
	}

	/**
	 * Make a copy of the bytes in the buffer and push it into the message
	 * parser. This method is called when the entire message is received. It is
	 * called by StreamReader. Before calling this method, StreamReader will
	 * initialize this object and then call setBuffer().
	 */
	public final synchronized void parseBuffer() {
		try {
			// Make a copy of the data in the buffer.
			byte[] encrypted = new byte[buffer.position()];
			// Absolute get(i) copies without moving the buffer's position.
			for (int i = 0; i < encrypted.length; i++) {
				encrypted[i] = buffer.get(i);
			}
			
			// Decrypt the data in the buffer.
			byte[] key = Config.cryptKey;
			
			// Pad the encrypted bytes if the length can not be divided by
			// 8.
			if ((encrypted.length % 8) != 0) {
				// Rounds up to the next multiple of 8 with zero bytes, e.g. 13 bytes give 13 + 8 -
				// 5 = 16.
				byte[] paddedBytes = new byte[encrypted.length + 8 - (encrypted.length % 8)];
				System.arraycopy(encrypted, 0, paddedBytes, 0, encrypted.length);
				encrypted = paddedBytes;
			}
			byte[] decrypted = BlockCipher.decrypt(encrypted, key);
			xml = new String(decrypted, "UTF-8");

			// Keeps the text up to the first closing message tag, or failing that up to the first
			// '/>', so anything after the document is dropped before parsing; e.g. a closing tag
			// found at index 40 keeps characters 0 to 49.
			if (xml.indexOf("</message>") >= 0) {
				xml = xml.substring(0, xml.indexOf("</message>") + 10); // 10:
				// length
				// of
				// "</message>"
			} else if (xml.indexOf("/>") >= 0) {
				xml = xml.substring(0, xml.indexOf("/>") + 2);
			}

			if (Config.debugEnabled == true) {
				Log.e("PARSE", xml);
			}

			source = new InputSource(new StringReader(xml));

			// Initialise parser factory and parse the message.
			parseXml();

			// A fresh reader is needed here because the SAX pass has already read the first one to
			// its end.
			source = new InputSource(new StringReader(xml));

			// Post the parsed data to its listener.
			dispatch();
		} catch (UnsupportedEncodingException e1) {
		}
	}

	/**
	 * Send responses to the corresponding listeners according to the incoming
	 * message type.
	 */
	private synchronized void dispatch() {
		if (!errorReceived) {
			// Determine what response should be sent according to the message
			// number.
			switch (messageNumber) {
			case 1000: // Session key
				ResponseParser sentResponse = new ResponseParser(source);
				// When holdSessionKey returns true the session-key response goes no further;
				// otherwise it reaches listeners through dispatchMessage.
				if (ServerConnection.getInstance().holdSessionKey(sentResponse)) {
					break;
				}
				ListenerRegistry.getInstance().dispatchMessage(sentResponse);
				break;

			case 1101:
				LoginResponse loginResponse = new LoginResponse(source);
				// A forced password change makes the login page ask for a new password first.
				AppConfig.getInstance().setDebug(loginResponse.isForceChangePwd());
				ListenerRegistry.getInstance().dispatchLogin(loginResponse);
				break;

			case 1102:
				KeepAliveResponse keepAliveResponse = new KeepAliveResponse(source);
				ListenerRegistry.getInstance().dispatchKeepAlive();
				break;

			case 1201:
				PlaceOrderResponse placeOrderResponse = new PlaceOrderResponse(source);
				ListenerRegistry.getInstance().dispatchBalance(placeOrderResponse);
				break;

			case 1202:
				UpdateOrderResponse updateOrderResponse = new UpdateOrderResponse(source);
				ListenerRegistry.getInstance().dispatchDepth(updateOrderResponse);
				break;

			case 1203:
				CancelOrderResponse cancelOrderResponse = new CancelOrderResponse(source);
				ListenerRegistry.getInstance().dispatchAccount(cancelOrderResponse);
				break;

			case 1301:
				ClientPortfolioEnquiryResponse clientPortfolioEnquiryResponse = 
					new ClientPortfolioEnquiryResponse(source);
				ListenerRegistry.getInstance().dispatchPosition(clientPortfolioEnquiryResponse);
				break;

			case 1302:
				OrderXmlHandler orderXmlHandler = new OrderXmlHandler(source);
				ListenerRegistry.getInstance().dispatchTrade(orderXmlHandler);
				break;

			case 1303:
				SingleOrderEnquiryResponse singleOrderEnquiryResponse = 
					new SingleOrderEnquiryResponse(source);
				ListenerRegistry.getInstance().dispatchReport(singleOrderEnquiryResponse);
				break;

			case 1304:
				OrderListResponse orderListResponse = new OrderListResponse(source);
				ListenerRegistry.getInstance()
						.dispatchQuote(orderListResponse);
				break;
				
			case 1401:
				ChangeTradingPasswordResponse changeTradingPasswordResponse = 
					new ChangeTradingPasswordResponse(source);
				
				// The pending new password becomes the current one and the pending value is
				// cleared before listeners are told through dispatchConnect.
				AppConfig activeAppConfig = AppConfig.getInstance();
				String newPassword = activeAppConfig.getNewPassword();
				activeAppConfig.setPassword(newPassword);
				activeAppConfig.setNewPassword(null);
				
				ListenerRegistry.getInstance().dispatchConnect();
				break;

			case 1402:
				ExchangeListResponse exchangeListResponse = 
					new ExchangeListResponse(source);
				ListenerRegistry.getInstance().dispatchSession(
						exchangeListResponse);
				break;

			case 1403:
				Message1403 message1403 = new Message1403(source);
				ListenerRegistry.getInstance().dispatchHoliday();
				break;

			case 1404:
				MarketResponse marketResponse = new MarketResponse(source);
				ListenerRegistry.getInstance().dispatchMarket(marketResponse);
				break;

			default: // Messages identified by their type
				// Any number without a case above, including -1, is matched by message type here;
				// types not listed are dropped without any dispatch.
				if (messageType != null) {
					if (messageType.equals("order_notification")) {
						OrderNotificationResponse orderNotificationResponse = 
							new OrderNotificationResponse(source);
						ListenerRegistry.getInstance().dispatchMarker();
					} else if (messageType.equals("trade_notification")) {
						TradeNotificationResponse tradeNotificationResponse =
							new TradeNotificationResponse(source);
						ListenerRegistry.getInstance().dispatchExtra();
					} else if (messageType.equals("order_recovery")) {
						OrderRecoveryNotificationResponse orderRecoveryNotificationResponse = 
							new OrderRecoveryNotificationResponse(source);
						ListenerRegistry.getInstance()
								.dispatchExchange(orderRecoveryNotificationResponse);
					} else if (messageType.equals("multi_login")) {
						// Multiple login using the same username.
						ServerConnection.getInstance().resume();
					}
				}
				break;
			}
		} else {
			// If the response is an error message (either it contains the
			// element 'errorCode' or 'error'), the error message will be
			// broadcasted.
			source = new InputSource(new StringReader(xml));
			ErrorMessage errorMessage = new ErrorMessage(source);
			ListenerRegistry.getInstance().dispatchError(errorMessage);
		}
	}

	/**
	 * Parse the current message with this object as the content handler.
	 */
	private synchronized void parseXml() {
		// One SAX pass over source with this object as content handler, so startElement fills
		// messageType, messageNumber and errorReceived. External entities are switched off where
		// the factory allows it. Parse and I/O errors are printed and otherwise swallowed, leaving
		// the fields as far as the parse got.
		try {
			// Open a message input stream to be parsed.
			InputSource source = this.source;

			// Initialize the message parser.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();

			// Do not resolve external entities where the parser supports it.
			try {
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// Not supported by this parser; continue with its defaults.
			}

			// Parse the input message.
			javax.xml.parsers.SAXParser saxParser = null;
			XMLReader xmlReader = null;

			try {
				saxParser = parserFactory.newSAXParser();
				xmlReader = saxParser.getXMLReader();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// Routes every element of the message to startElement below.
			xmlReader.setContentHandler(this);
			xmlReader.parse(source);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Only the message element's type and msgnum attributes are read; an error or errorCode
		// element anywhere in the message marks the whole message as an error.
		if (localName.equals("message")) {
			messageType = attributes.getValue(uri, "type");
			String messageNumberString = attributes.getValue(uri, "msgnum");

			// A session_key type wins over any msgnum and maps to 1000, the case dispatch uses for
			// session keys. Otherwise the value IdGenerator returns for msgnum is cast to short,
			// keeping only its low 16 bits; an empty or missing msgnum leaves the number
			// unchanged.
			if (messageType != null && messageType.equals("session_key")) {
				// It is a session_key message
				messageNumber = 1000;
			} else if (messageNumberString != null
					&& messageNumberString.length() > 0) {
				// It is a response
				messageNumber = (short) IdGenerator.getInstance().getValue(
						messageNumberString);
			}
		} else if (localName.equals("error") || localName.equals("errorCode")) {
			errorReceived = true;
		}
	}
}
