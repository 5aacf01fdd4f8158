/*
 * Turns a quote XML document into one StockList by handling SAX events. startDocument creates the
 * list and builds a shared name-to-QuoteTag map once. startElement opens a new StockRow for each
 * StockQuote element and otherwise notes which known tag is open. characters gathers that tag's
 * text, and endElement parses the text into the list header or the open row and appends the row
 * when its StockQuote closes. The parser must call startDocument first, since every other callback
 * reads the map and the list it sets up.
 */
package com.evvevik.d.xml;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;

public final class QuoteXmlHandler extends BaseXmlHandler {

	/**
	 * Maps each element name the handler understands to a constant. NIL, with an empty label,
	 * stands for "no recognised tag open" and is also what any unknown element resolves to.
	 */
	public enum QuoteTag {
		NIL(""),
		ERROR_TAG("Error"),
		REALTIME_TAG("Realtime"),
		CURRENT_USAGE_TAG("CurrentUsage"),
		CURRENT_BALANCE_TAG("CurrentBalance"),
		QUOTE_FREE_TODAY_TAG("QuoteFreeToday"),
		QUOTE_USED_TODAY_TAG("QuoteUsedToday"),
		HK_LAST_UPDATE_TAG("HKLastUpdate"),

		STOCK_QUOTE_TAG("StockQuote"),
		SYMBOL_TAG("Symbol"),
		DESP_TAG("Desp"),
		STOCK_TYPE_TAG("StockType"),
		LOT_SIZE_TAG("LotSize"),
		CURRENCY_TAG("Currency"),
		SUSPENSION_TAG("Suspension"),
		MONTH_HIGH_TAG("MonthHigh1M"),
		MONTH_LOW_TAG("MonthLow1M"),
		WEEK_HIGH_52WK_TAG("WeekHigh52W"),
		WEEK_LOW_52WK_TAG("WeekLow52W"),
		SPREAD_TYPE_TAG("SpreadType"),
		LAST_UPDATE_TAG("LastUpdate"),
		
		LAST_TAG("Last"),
		BID_TAG("Bid"),
		ASK_TAG("Ask"),
		PREVIOUS_CLOSE_TAG("PrevClose"),
		OPEN_TAG("Open"),
		HIGH_TAG("High"),
		LOW_TAG("Low"),
		VOLUME_TAG("Volume"),
		TURNOVER_TAG("Turnover"),		
		CHANGE_TAG("Change"),
		PCT_CHANGE_TAG("PctChange"),
		AVG_PRICE_TAG("AvgPrice"),
		BID_SPREAD_TAG("BidSpread"),
		ASK_SPREAD_TAG("AskSpread"),
		
		IEV_TAG("IEV"),
		IEP_TAG("IEP"),
		
		VOLATILITY_30_TAG("Volatility30"),
		VOLATILITY_120_TAG("Volatility120"),
		VOLATILITY_250_TAG("Volatility250"),
		
		STC_10_TAG("STC10"),
		STC_14_TAG("STC14"),
		STC_20_TAG("STC20"),

		SMA_10_TAG("SMA10"),
		SMA_20_TAG("SMA20"),
		SMA_50_TAG("SMA50"),
		SMA_100_TAG("SMA100"),
		SMA_250_TAG("SMA250"),

		RSI_9_TAG("RSI9"),
		RSI_10_TAG("RSI10"),
		RSI_14_TAG("RSI14"),
		RSI_20_TAG("RSI20"),

		MACD_8_17_TAG("MACD817"),
		MACD_12_25_TAG("MACD1225"),
		MACD_12_26_TAG("MACD1226"),
		
		AUTH_CAP_TAG("AuthShares"),
		SHARES_ISSUED_TAG("SharesIssued"),
		MARKET_CAP_TAG("MarketCap"),
		NAV_TAG("NAV"),
		YIELD_TAG("Yield"),
		PE_TAG("PERatio"),
		EPS_TAG("EPS"),
		DPS_TAG("DPS"),
		
		CALL_PUT_TAG("CallOrPut"),
		EXP_DATE_TAG("ExpDate"),
		STRIKE_TAG("Strike"),
		CALL_PRICE_TAG("CallLevel"),
		ISSUER_TAG("Issuer"),
		ENTITLEMENT_RATIO_TAG("EntitlementRatio"),
        OUTSTANDING_PCT_TAG("OutstandingPct"),
        PREMIUM_TAG("Premium"),
        GEARING_TAG("Gearing"),
        IMP_VOL_TAG("ImpVol"),
        DELTA_TAG("Delta"),
        EFFECTIVE_GEARING_TAG("EffGearing"),
        MONEYNESS_TAG("Moneyness"),
        SPOT_VS_CALL_TAG("SpotPrice"),
        
        UNDERLYING_CODE_TAG("LinkIDStock"),
        UNDERLYING_DESP_TAG("UnderlyingDesp"),
        UNDERLYING_PRICE_TAG("UnderlyingPrice"),
        UNDERLYING_CHANGE_TAG("UnderlyingChange"),
        UNDERLYING_PCT_CHANGE_TAG("UnderlyingPctChange");
		
		private String label;
	
		private QuoteTag(String label) {
			this.label = label;
		}

		public final String getLabel() {
			return label;
		}
		
		/**
		 * Exact, case-sensitive comparison with the element's local name, so "last" does not match
		 * LAST_TAG.
		 */
		public final boolean matches(String tag) {
			return label.equals(tag);
		}
	}
	
	/**
	 * The list built for the current document, and the row being filled between a StockQuote start
	 * and its end. Field tags such as Symbol or Last write to stockQuote, so they rely on an
	 * enclosing StockQuote having created it first.
	 */
	private StockList response = null;
	private StockRow stockQuote = null;
	
	/**
	 * Text gathered for currentTag. It is cleared when a different tag opens and after a matching
	 * tag is stored.
	 */
	private String text = "";
	
	/**
	 * Static, so the map is built by the first document parsed and reused by every handler
	 * instance afterwards.
	 */
	private static HashMap<String, QuoteTag> tagLookup;
	private QuoteTag currentTag = QuoteTag.NIL;
	
	@Override
	public final void startDocument() throws SAXException {
		response = new StockList();
		currentTag = QuoteTag.NIL;
		// Built only once. Each enum label becomes a key, including NIL under the empty string.
		if (tagLookup == null) {
			tagLookup = new HashMap<String, QuoteTag>();
			for (QuoteTag tag : QuoteTag.values()) tagLookup.put(tag.getLabel(), tag);
		}
	}

	/**
	 * Hands the finished list out through the result field that BaseXmlHandler provides.
	 */
	@Override
	public final void endDocument() throws SAXException {
		result = response;
	}

	/**
	 * Decides which tag's text is being collected next. StockQuote itself resolves to NIL because
	 * it carries no text of its own, only child elements.
	 */
	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		QuoteTag tag = QuoteTag.NIL;
		// The Input attribute is copied straight onto the new row. getValue returns null when the
		// attribute is absent.
		if (QuoteTag.STOCK_QUOTE_TAG.matches(localName)) {
			stockQuote = new StockRow();
			stockQuote.setInput(atts.getValue("Input"));
		} else if (tagLookup.containsKey(localName)) {
			tag = tagLookup.get(localName);
		}
		// Clearing happens on a change of tag, so a child element inside a field, even an unknown
		// one, switches currentTag to NIL. That drops the parent's value; for example, a Foo
		// element nested inside Bid leaves nothing to store when Bid closes.
		if (tag != currentTag) {
			// starting a new tag, clear data for the current tag and update the flag
			text = "";
			currentTag = tag;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Each chunk is trimmed on its own before it is appended. Text split across several calls
		// therefore loses whitespace at the chunk edges, and whitespace-only chunks between
		// elements add nothing.
		String s = new String(ch, start, length).trim();
		if (s != null && !"".equals(s)) {
			try {
				// Re-encodes the chunk with the platform default charset and decodes those bytes
				// as UTF-8.
				text += new String(s.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				text += s;
			}
		}
	}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Elements that never held text, or unknown elements, end here without touching the list.
		// The StockQuote check below still runs.
		if (currentTag != QuoteTag.NIL && text != null && !"".equals(text)) {
			QuoteTag tag = QuoteTag.NIL;
			if (tagLookup.containsKey(localName)) tag = tagLookup.get(localName);
			// The closing name must resolve to the same tag that is open. For example,
			// "<Last>12.5</Last>" sets LAST_TAG on start, gathers "12.5" and stores 12.5f here.
			if (tag == currentTag) {
				if (text != null && ! "".equals(text)) {
					// Numeric fields parse with parseInt, parseFloat or parseLong, so malformed
					// text throws NumberFormatException out of the parse rather than a
					// SAXException.
					switch (currentTag) {
					// An Error element sets the list title to its message and marks the list as
					// loaded.
					case ERROR_TAG:
						response.setTitle(text);
						response.markLoaded();
						break;
					// Only the exact text "1" sets the flag; any other value clears it.
					case REALTIME_TAG:
						response.setFlagged("1".equals(text));
						break;
					case CURRENT_USAGE_TAG:
						response.setCurrentUsage(Integer.parseInt(text));
						break;
					case CURRENT_BALANCE_TAG:
						response.setCurrentBalance(Integer.parseInt(text));
						break;
					case QUOTE_FREE_TODAY_TAG:
						response.setQuoteFreeToday(Integer.parseInt(text));
						break;
					case QUOTE_USED_TODAY_TAG:
						response.setQuoteUsedToday(Integer.parseInt(text));
						break;
					// Shares the title slot with Error, so whichever of the two ends later sets
					// the final title.
					case HK_LAST_UPDATE_TAG:
						response.setTitle(text);
						break;
					// From here on, the cases fill fields of the row opened by the enclosing
					// StockQuote.
					case SYMBOL_TAG:
						stockQuote.setSymbol(text);
						break;
					case DESP_TAG:
						stockQuote.setName(text);
						break;
					// Only the first character is kept. charAt(0) is safe here because empty text
					// never reaches the switch.
					case STOCK_TYPE_TAG:
						stockQuote.setStockType(text.charAt(0));
						break;
					case LOT_SIZE_TAG:
						stockQuote.setLotSize(Integer.parseInt(text));
						break;
					case CURRENCY_TAG:
						stockQuote.setCurrency(text);
						break;
					// Only "Y" marks the stock suspended; any other text, including "y", leaves it
					// unsuspended.
					case SUSPENSION_TAG:
						stockQuote.setSuspended("Y".equals(text));
						break;
					case MONTH_HIGH_TAG:
						stockQuote.setMonthHigh(Float.parseFloat(text));
						break;
					case MONTH_LOW_TAG:
						stockQuote.setMonthLow(Float.parseFloat(text));
						break;
					case WEEK_HIGH_52WK_TAG:
						stockQuote.setWeekHigh52(Float.parseFloat(text));
						break;
					case WEEK_LOW_52WK_TAG:
						stockQuote.setWeekLow52(Float.parseFloat(text));
						break;
					// Byte.valueOf accepts only whole numbers from -128 to 127, and any other text
					// throws.
					case SPREAD_TYPE_TAG:
						stockQuote.setSpreadType(Byte.valueOf(text));
						break;
					case LAST_UPDATE_TAG:
						stockQuote.setLastUpdate(text);
						break;
					case LAST_TAG:
						stockQuote.setLastPrice(Float.parseFloat(text));
						break;
					case BID_TAG:
						stockQuote.setBid(Float.parseFloat(text));
						break;
					case ASK_TAG:
						stockQuote.setAsk(Float.parseFloat(text));
						break;
					case PREVIOUS_CLOSE_TAG:
						stockQuote.setPreviousClose(Float.parseFloat(text));
						break;
					case OPEN_TAG:
						stockQuote.setOpen(Float.parseFloat(text));
						break;
					case HIGH_TAG:
						stockQuote.setHigh(Float.parseFloat(text));
						break;
					case LOW_TAG:
						stockQuote.setLow(Float.parseFloat(text));
						break;
					// Volume, turnover, IEV and the share and capital counts parse as long, so
					// values beyond the int range fit.
					case VOLUME_TAG:
						stockQuote.setVolume(Long.parseLong(text));
						break;
					case TURNOVER_TAG:
						stockQuote.setTurnover(Long.parseLong(text));
						break;
					case CHANGE_TAG:
						stockQuote.setChange(Float.parseFloat(text));
						break;
					case PCT_CHANGE_TAG:
						stockQuote.setChangePercent(Float.parseFloat(text));
						break;
					case AVG_PRICE_TAG:
						stockQuote.setAvgPrice(Float.parseFloat(text));
						break;
					case BID_SPREAD_TAG:
						stockQuote.setBidSpread(Float.parseFloat(text));
						break;
					case ASK_SPREAD_TAG:
						stockQuote.setAskSpread(Float.parseFloat(text));
						break;

					case IEV_TAG:
						stockQuote.setIev(Long.parseLong(text));
						break;
					case IEP_TAG:
						stockQuote.setIep(Float.parseFloat(text));
						break;
						
					case VOLATILITY_30_TAG:
						stockQuote.setVolatility30(Float.parseFloat(text));
						break;
					case VOLATILITY_120_TAG:
						stockQuote.setVolatility120(Float.parseFloat(text));
						break;
					case VOLATILITY_250_TAG:
						stockQuote.setVolatility250(Float.parseFloat(text));
						break;

					case STC_10_TAG:
						stockQuote.setStc10(Float.parseFloat(text));
						break;
					case STC_14_TAG:
						stockQuote.setStc14(Float.parseFloat(text));
						break;
					case STC_20_TAG:
						stockQuote.setStc20(Float.parseFloat(text));
						break;

					case SMA_10_TAG:
						stockQuote.setSma10(Float.parseFloat(text));
						break;
					case SMA_20_TAG:
						stockQuote.setSma20(Float.parseFloat(text));
						break;
					case SMA_50_TAG:
						stockQuote.setSma50(Float.parseFloat(text));
						break;
					case SMA_100_TAG:
						stockQuote.setSma100(Float.parseFloat(text));
						break;
					case SMA_250_TAG:
						stockQuote.setSma250(Float.parseFloat(text));
						break;

					case RSI_9_TAG:
						stockQuote.setRsi9(Float.parseFloat(text));
						break;
					case RSI_10_TAG:
						stockQuote.setRsi10(Float.parseFloat(text));
						break;
					case RSI_14_TAG:
						stockQuote.setRsi14(Float.parseFloat(text));
						break;
					case RSI_20_TAG:
						stockQuote.setRsi20(Float.parseFloat(text));
						break;

					case MACD_8_17_TAG:
						stockQuote.setMacd817(Float.parseFloat(text));
						break;
					case MACD_12_25_TAG:
						stockQuote.setMacd1225(Float.parseFloat(text));
						break;
					case MACD_12_26_TAG:
						stockQuote.setMacd1226(Float.parseFloat(text));
						break;

					case AUTH_CAP_TAG:
						stockQuote.setAuthShares(Long.parseLong(text));
						break;
					case SHARES_ISSUED_TAG:
						stockQuote.setSharesIssued(Long.parseLong(text));
						break;
					case MARKET_CAP_TAG:
						stockQuote.setMarketCap(Long.parseLong(text));
						break;
					case NAV_TAG:
						stockQuote.setNav(Float.parseFloat(text));
						break;
					case YIELD_TAG:
						stockQuote.setYield(Float.parseFloat(text));
						break;
					case PE_TAG:
						stockQuote.setPe(Float.parseFloat(text));
						break;
					case EPS_TAG:
						stockQuote.setEps(Float.parseFloat(text));
						break;
					case DPS_TAG:
						stockQuote.setDps(Float.parseFloat(text));
						break;
					// Like StockType, only the first character of the text is stored.
					case CALL_PUT_TAG:
						stockQuote.setCallOrPut(text.charAt(0));
						break;
					case EXP_DATE_TAG:
						stockQuote.setExpDate(text);
						break;
					case STRIKE_TAG:
						stockQuote.setStrike(Float.parseFloat(text));
						break;
					case CALL_PRICE_TAG:
						stockQuote.setCallPrice(Float.parseFloat(text));
						break;
					case ISSUER_TAG:
						stockQuote.setIssuer(text);
						break;					
					case ENTITLEMENT_RATIO_TAG:
					    stockQuote.setEntitlementRatio(Float.parseFloat(text));
					    break;
					case OUTSTANDING_PCT_TAG:
					    stockQuote.setOutstandingPct(Float.parseFloat(text));
					    break;
					case PREMIUM_TAG:
					    stockQuote.setPremium(Float.parseFloat(text));
					    break;
					case GEARING_TAG:
					    stockQuote.setGearing(Float.parseFloat(text));
					    break;
					case IMP_VOL_TAG:
					    stockQuote.setImpVol(Float.parseFloat(text));
					    break;
					case DELTA_TAG:
					    stockQuote.setDelta(Float.parseFloat(text));
					    break;
					case EFFECTIVE_GEARING_TAG:
					    stockQuote.setEffGearing(Float.parseFloat(text));
					    break;
					case MONEYNESS_TAG:
					    stockQuote.setMoneyness(Float.parseFloat(text));
					    break;
					case SPOT_VS_CALL_TAG:
					    stockQuote.setSpotPrice(Float.parseFloat(text));
					    break;
                    case UNDERLYING_CODE_TAG:
                        stockQuote.setUnderlyingCode(text);
                        break;
                    case UNDERLYING_DESP_TAG:
                        stockQuote.setUnderlyingDesp(text);
                        break;
                    case UNDERLYING_PRICE_TAG:
                        stockQuote.setUnderlyingPrice(Float.parseFloat(text));
                        break;
                    case UNDERLYING_CHANGE_TAG:
                        stockQuote.setUnderlyingChange(Float.parseFloat(text));
                        break;
                    case UNDERLYING_PCT_CHANGE_TAG:
                        stockQuote.setUnderlyingPctChange(Float.parseFloat(text));
				    default:
						break;
					}
				}
				// Clearing text after storing lets a following element with the same name start
				// empty, because startElement does not clear text when the tag is unchanged.
				text = "";
			}
		}
		// Appends the row when its StockQuote element closes, even when no field inside it was
		// stored.
		if (QuoteTag.STOCK_QUOTE_TAG.matches(localName)) {
			response.addItem(stockQuote);
		}
	}
}
