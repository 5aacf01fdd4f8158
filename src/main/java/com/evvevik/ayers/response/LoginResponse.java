/*
 * Parses an XML login reply with SAX callbacks, setting messageCode to 1101 and collecting the
 * text of twelve child elements into string fields. The constructor runs parse() at once, and an
 * IOException or SAXException ends parsing with the fields as read so far. startElement chooses
 * the current tag, characters appends trimmed text to the field for that tag, and the getters read
 * the results after construction.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class LoginResponse extends ResponseParser {

	// Elements value
	private String	clientAccCode			= "";
	private String	clientAccName			= "";
	private String	enableInternetTrading	= "";
	private String	enableIvrTrading		= "";
	private String	enableMobileTrading		= "";
	/**
	 * These two hold raw text; only a case-insensitive "true" makes isAlertChangePwd or
	 * isForceChangePwd return true.
	 */
	private String	alertChangePwd			= "";
	private String	forceChangePwd			= "";
	private String	pwdExpiryDate			= "";
	private String	lastLoginTime			= "";
	private String	rtquotes				= "";
	private String	rtquotesUser			= "";
	private String	rtquotesPwd				= "";

	public LoginResponse(final InputSource inputSource) {

		super(inputSource);

		// Init info
		messageCode = 1101;
		current = ClientTradingLoginAuthenTag.NIL;

		try {
			parse();
		} catch (final IOException e) {
		} catch (final SAXException e) {
		}
	}

	@Override
	public final void resetState() {

		// The map from tag name to enum constant is built once per instance; NIL's empty label is
		// a key too, so a lookup of NIL's label in characters finds NIL.
		if (null == elementHandlers) {
			elementHandlers = new HashMap<String, Labeled>();

			for (final ClientTradingLoginAuthenTag element : ClientTradingLoginAuthenTag.values()) {
				elementHandlers.put(element.getLabel(), element);
			}
		}
	}

	@Override
	public final void startElement(	final String namespaceURI,
									final String localName,
									final String qName,
									final Attributes attributes) throws SAXException {

		if (null != elementHandlers.get(localName)) {
			current = elementHandlers.get(localName);
			// Only message triggers work, passing its attributes to readAttributes; every other
			// known tag just becomes current so characters can route its text.
			switch ((ClientTradingLoginAuthenTag) current) {

				case MESSAGE:
					readAttributes(namespaceURI, attributes);
					break;
			}
		} else {
			// An unknown element makes current NIL, which matches no case in characters, so its
			// text is dropped.
			current = ClientTradingLoginAuthenTag.NIL;
		}
	}

	@Override
	public final void characters(final char[] chars, final int start, final int length) {

		if (null != current) {
			// Each label is unique, so this lookup yields current itself; a NIL current falls
			// through the switch.
			final ClientTradingLoginAuthenTag element = (ClientTradingLoginAuthenTag) elementHandlers
					.get(current.getLabel());

			// Each chunk is trimmed before it is appended, so whitespace-only chunks add nothing
			// and spaces at chunk edges are lost: chunks "A " and " B" join as "AB".
			final String value = new String(chars, start, length).trim();

			switch (element) {
				case CLIENT_ACC_CODE:
					clientAccCode += value;
					break;
				case CLIENT_ACC_NAME:
					clientAccName += value;
					break;
				case ENABLE_INTERNET_TRADING:
					enableInternetTrading += value;
					break;
				case ENABLE_IVR_TRADING:
					enableIvrTrading += value;
					break;
				case ENABLE_MOBILE_TRADING:
					enableMobileTrading += value;
					break;
				case ALERT_CHANGE_PWD:
					alertChangePwd += value;
					break;
				case FORCE_CHANGE_PWD:
					forceChangePwd += value;
					break;
				case PWD_EXPIRY_DATE:
					pwdExpiryDate += value;
					break;
				case LAST_LOGIN_TIME:
					lastLoginTime += value;
					break;
				case RTQUOTES:
					rtquotes += value;
					break;
				case RTQUOTES_USER:
					rtquotesUser += value;
					break;
				case RTQUOTES_PWD:
					rtquotesPwd += value;
					break;
			}
		}
	}

	/**
	 * Returns the client_acc_code text, empty if that element never arrived.
	 */
	public final String getLoginId() {

		return clientAccCode;
	}

	public final boolean isAlertChangePwd() {

		// True only for a case-insensitive "true": "TRUE" gives true, while "yes", "1" or an
		// absent element (empty string) gives false.
		return null == alertChangePwd ? false : alertChangePwd.equalsIgnoreCase("true");
	}

	public final boolean isForceChangePwd() {

		// Same rule as isAlertChangePwd, applied to the force_change_pwd text.
		return null == forceChangePwd ? false : forceChangePwd.equalsIgnoreCase("true");
	}

	public final String getLastLoginTime() {

		return lastLoginTime;
	}

	/** The quote user id (rtquotes_user), kept as the login's server value. */
	public final String getServer() {

		return rtquotesUser;
	}

	/** The quote password (rtquotes_pwd), kept as the login's ticket. */
	public final String getTicket() {

		return rtquotesPwd;
	}

	/** The real-time quote flag (rtquotes), kept as the login's session key. */
	public final String getSessionKey() {

		return rtquotes;
	}

	@Override
	public final String toString() {

		return "ClientTradingLoginAuthenResponse [clientAccCode="
			+ clientAccCode
			+ ", clientAccName="
			+ clientAccName
			+ ", enableInternetTrading="
			+ enableInternetTrading
			+ ", enableIvrTrading="
			+ enableIvrTrading
			+ ", enableMobileTrading="
			+ enableMobileTrading
			+ ", alertChangePwd="
			+ alertChangePwd
			+ ", forceChangePwd="
			+ forceChangePwd
			+ ", pwdExpiryDate="
			+ pwdExpiryDate
			+ ", lastLoginTime="
			+ lastLoginTime
			+ ", rtquotes="
			+ rtquotes
			+ ", rtquotesUser="
			+ rtquotesUser
			+ ", rtquotesPwd="
			+ rtquotesPwd
			+ ", responseType="
			+ type
			+ ", responseMsgNum="
			+ msgNum
			+ "]";
	}

	private enum ClientTradingLoginAuthenTag implements Labeled {
		NIL(""),
		MESSAGE("message"),
		CLIENT_ACC_CODE("client_acc_code"),
		CLIENT_ACC_NAME("client_acc_name"),
		ENABLE_INTERNET_TRADING("enable_internet_trading"),
		ENABLE_IVR_TRADING("enable_ivr_trading"),
		ENABLE_MOBILE_TRADING("enable_mobile_trading"),
		ALERT_CHANGE_PWD("alert_change_pwd"),
		FORCE_CHANGE_PWD("force_change_pwd"),
		PWD_EXPIRY_DATE("pwd_expiry_date"),
		LAST_LOGIN_TIME("last_login_time"),
		RTQUOTES("rtquotes"),
		RTQUOTES_USER("rtquotes_user"),
		RTQUOTES_PWD("rtquotes_pwd");

		private String	tagName;

		private ClientTradingLoginAuthenTag(final String tagName) {

			this.tagName = tagName;
		}

		@Override
		public final String getLabel() {

			return tagName;
		}
	}
}
