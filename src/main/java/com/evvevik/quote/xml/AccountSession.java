/*
 * Parses a quote answer as soon as it is built. Top-level tags set the realtime and trading flags,
 * the quote balance and the last update stamp. Each StockQuote element opens a SecurityInfo that
 * collects field tags until its end tag appends it to the list. msgId alone picks the listener
 * path: 100020 goes to the update callbacks and every other id to the balance callbacks. getQuotes
 * rebuilds its map on each call.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.SecurityInfo;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The answer to a snapshot quote (100002), BMP price (100016) or stock name (100020) request: the
 * realtime and trading flags and one SecurityInfo a StockQuote element. The price answers (100002, 100016) go
 * to the balance callbacks, the name answer (100020) to the update callbacks.
 */
public final class AccountSession extends XmlResponseHandler {

	private final int msgId;
	private final ArrayList<SecurityInfo> securities = new ArrayList<SecurityInfo>();
	/**
	 * The StockQuote being filled; it is null outside one, so field tags found there are ignored.
	 */
	private SecurityInfo security = null;
	private boolean realtime = false;
	private boolean tradingEnabled = false;
	private String updateDate = "";
	private String updateTime = "";
	/**
	 * Stays -1 when no CurrentBalance value came or when that value would not parse.
	 */
	private int currentBalance = -1;

	public AccountSession(InputSource source, int msgId) {
		this(source, msgId, null);
	}

	public AccountSession(InputSource source, int msgId, String code) {
		super(source);
		this.msgId = msgId;
		// Parsing runs here, after msgId is set, so the object is complete when the constructor
		// returns.
		parse();
	}

	@Override
	protected void onFinished() {
	}

	@Override
	public void applyStatus(Byte statusFlag) {
		if (msgId == 100020) {
			ResponseListenerRegistry.getInstance().sendUpdate(statusFlag, this);
		}
		else {
			ResponseListenerRegistry.getInstance().sendBalance(statusFlag, this);
		}
	}

	@Override
	public void onResult() {
		if (msgId == 100020) {
			ResponseListenerRegistry.getInstance().dispatchUpdate(this);
		}
		else {
			ResponseListenerRegistry.getInstance().dispatchBalance(this);
		}
	}

	@Override
	protected void readAttributes(Attributes attributes) throws SAXException {
		switch (currentTag) {
		case STOCK_QUOTE:
			security = new SecurityInfo();
			// The Input attribute becomes the symbol first; a later Symbol element only fills it
			// when no Input came.
			String input = attributes.getValue("Input");
			if (input != null) {
				security.setSymbol(input);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		text.append(ch, start, length);
	}

	@Override
	protected void onEndTag() throws SAXException {
		String value = text.toString().trim();
		// Handled before the empty check, so a StockQuote is appended even when its collected text
		// is blank.
		if (currentTag == com.evvevik.net.model.QuoteField.STOCK_QUOTE) {
			if (security != null) {
				securities.add(security);
			}
			security = null;
			return;
		}
		// Empty values are skipped, so each field keeps its default: false flags, "" stamps and a
		// -1 balance.
		if (value.length() == 0) {
			return;
		}
		// A NumberFormatException from any parse below only drops that one field; for example, a
		// SpreadType of 200 is beyond the byte range.
		try {
			switch (currentTag) {
			case REALTIME:
				// Only the exact text "1" counts, so "Y" or "true" leave realtime false.
				realtime = "1".equals(value);
				break;
			case DSB_TRADE_HOUR:
				// Accepts "1" or Y in either case; anything else sets the flag false.
				tradingEnabled = "1".equals(value) || "Y".equalsIgnoreCase(value);
				break;
			case CURRENT_BALANCE:
				currentBalance = Integer.parseInt(value);
				break;
			case HK_LAST_UPDATE:
				// "yyyy/MM/dd HH:mm:ss"
				int space = value.indexOf(' ');
				// Split at the first space; a value without one goes whole into updateDate and
				// leaves updateTime empty.
				updateDate = space < 0 ? value : value.substring(0, space);
				updateTime = space < 0 ? "" : value.substring(space + 1);
				break;
			default:
				if (security != null) {
					readSecurityField(value);
				}
				break;
			}
		}
		catch (NumberFormatException e) {
			// A malformed number leaves that field unset.
		}
	}

	private void readSecurityField(String value) {
		switch (currentTag) {
		case SYMBOL:
			if (security.getSymbol() == null) {
				security.setSymbol(value);
			}
			break;
		case DESP:
			security.setName(value);
			// A description of "-" marks the security inactive, and any other text marks it
			// active.
			security.setActive(!"-".equals(value));
			break;
		case SHORT_DESP:
			security.setShortName(value);
			break;
		case CURRENCY:
			security.setCurrency(value);
			break;
		case LOT_SIZE:
			security.setLotSize(Float.parseFloat(value));
			break;
		case SUSPENSION:
			security.setSuspended("Y".equals(value));
			break;
		case SPREAD_TYPE:
			security.setSpreadType(Byte.parseByte(value));
			break;
		case LAST:
			security.setLastPrice(Float.parseFloat(value));
			break;
		case BID:
			security.setBid(Float.parseFloat(value));
			break;
		case ASK:
			security.setAsk(Float.parseFloat(value));
			break;
		case PREV_CLOSE:
			security.setPreviousClose(Float.parseFloat(value));
			break;
		case OPEN:
			security.setOpen(Float.parseFloat(value));
			break;
		case HIGH:
			security.setHigh(Float.parseFloat(value));
			break;
		case LOW:
			security.setLow(Float.parseFloat(value));
			break;
		case VOLUME:
			// The Volume tag is stored through setTradeValue.
			security.setTradeValue(Float.parseFloat(value));
			break;
		case TURNOVER:
			security.setTurnover(Float.parseFloat(value));
			break;
		case CHANGE:
			security.setChange(Float.parseFloat(value));
			break;
		case PCT_CHANGE:
			security.setChangePercent(Float.parseFloat(value));
			break;
		case AVG_PRICE:
			security.setAveragePrice(Double.parseDouble(value));
			break;
		case WEEK_HIGH_52W:
			security.setHigh52w(Float.parseFloat(value));
			break;
		case WEEK_LOW_52W:
			security.setLow52w(Float.parseFloat(value));
			break;
		case MARKET_CAP:
			security.setMarketCap(Float.parseFloat(value));
			break;
		case EPS:
			security.setEps(Float.parseFloat(value));
			break;
		case YIELD:
			security.setDividendYield(Float.parseFloat(value));
			break;
		case LAST_UPDATE:
			security.setStatusText(value);
			break;
		default:
			break;
		}
	}

	public boolean isFlagged() {
		return realtime;
	}

	public boolean isTradingEnabled() {
		return tradingEnabled;
	}

	public List<SecurityInfo> getSecurities() {
		// Returns the live list, so changes made by the caller alter what later getQuotes calls
		// see.
		return securities;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * The securities by code: a numeric code without its leading zeros ("00005.HK" -> "5",
	 * "600000.SH" -> "600000"), any other code as it is.
	 */
	public Map<String, SecurityInfo> getQuotes() {
		// Insertion order keeps the response order. When two codes normalize to the same key
		// ("0005" and "5"), the later security replaces the earlier one but keeps the first
		// position.
		Map<String, SecurityInfo> quotes = new LinkedHashMap<String, SecurityInfo>();
		for (SecurityInfo s : securities) {
			String code = s.getCode();
			if (code == null) {
				continue;
			}
			// Digit-only codes lose their leading zeros: "00005" becomes "5", while "00005.HK" has
			// a dot and stays whole. A code of more than 19 digits overflows long, and parseLong
			// throws out of this method.
			quotes.put(code.matches("[0-9]+") ? String.valueOf(Long.parseLong(code)) : code, s);
		}
		return quotes;
	}

	/**
	 * The last update stamp as sent ("yyyy/MM/dd HH:mm:ss"), "" when none came.
	 */
	public String getTitle() {
		// trim drops the joining space, so an absent stamp gives "" and a date without a time
		// gives just the date.
		return (updateDate + " " + updateTime).trim();
	}

	/**
	 * The realtime quotes left to the user (CurrentBalance), -1 when not sent.
	 */
	public int getCount() {
		return currentBalance;
	}
}
