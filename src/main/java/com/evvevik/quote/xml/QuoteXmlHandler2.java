/*
 * Reads a quote-service XML response through SAX callbacks and keeps the text of two elements: the
 * element tagged IP goes to title, and the element tagged TIMEMILLIS goes to description, which
 * getDescription exposes. The constructor calls parse() at once, so the parsing callbacks run
 * during construction. readText and onEndTag both turn the current tag into a fixed number through
 * a static table built lazily by getFieldIndexMap, and then switch on that number. Once invoked,
 * onResult passes the handler to the clock manager to update server time, then lets the registered
 * get-time listeners check in.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ClockManager;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.net.model.QuoteField;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Declared final, so the callbacks below cannot be overridden further. Per-instance state is
 * limited to title and description, and all instances share one static lookup table.
 */
public final class QuoteXmlHandler2 extends XmlResponseHandler {
	
	/**
	 * Shared by every instance. It stays null until the first getFieldIndexMap call stores a
	 * finished table, and that same array is then reused on later calls.
	 */
	private static int[] fieldIndexCache;
	
	/**
	 * Returns an array indexed by QuoteField ordinal whose entries are the fixed numbers tested by
	 * the switches in readText and onEndTag. For example, TIMEMILLIS is stored as 170 at
	 * TIMEMILLIS.ordinal(), so when currentTag is TIMEMILLIS the lookup yields 170 and the
	 * TIMEMILLIS case runs. Any constant not listed keeps the array default of 0, which no case
	 * label matches.
	 */
	private static int[] getFieldIndexMap() {
		// Reads the static field once into a local, so the null check and the returned value refer
		// to the same array.
		int[] fieldIndexMap = fieldIndexCache;
		
		// No lock guards this block, so threads that arrive before the cache is set may each build
		// a table. Every build writes the same numbers, so whichever array is stored last gives
		// identical lookups.
		if (fieldIndexMap == null) {
			// Sized from values() so that every ordinal present at run time has a slot. The
			// numbers assigned below run from 1 to 188 and none is 0, so a 0 entry always means
			// the constant has no mapping.
			fieldIndexMap = new int[QuoteField.values().length];
			
			// Each assignment sits in its own try, so a constant missing from the QuoteField class
			// loaded at run time raises NoSuchFieldError for that entry only. The error is
			// swallowed, that slot keeps 0, and the remaining entries are still filled.
			try {
				fieldIndexMap[QuoteField.ASK.ordinal()] = 16;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ASK_HIGH.ordinal()] = 20;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ASK_LOW.ordinal()] = 21;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ASK_ORDER.ordinal()] = 138;
			} catch (NoSuchFieldError e) {}

			try {
				fieldIndexMap[QuoteField.ASK_SPREAD.ordinal()] = 81;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.AUTH_SHARES.ordinal()] = 126;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.AVG_PRICE.ordinal()] = 82;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.BID.ordinal()] = 15;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.BID_HIGH.ordinal()] = 18;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.BID_LOW.ordinal()] = 19;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.BID_ORDER.ordinal()] = 137;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.BID_SPREAD.ordinal()] = 80;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.C.ordinal()] = 42;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CALL.ordinal()] = 159;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CALL_LEVEL.ordinal()] = 86;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CALL_OR_PUT.ordinal()] = 83;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CAS_AUCTION_PERIOD.ordinal()] = 179;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CAS_DETAIL.ordinal()] = 173;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CAS_ELIGIBLE.ordinal()] = 172;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CBBC.ordinal()] = 156;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CHANGE.ordinal()] = 34;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CHI_DESP.ordinal()] = 12;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CHI_SHORT_DESP.ordinal()] = 30;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CN_DESP.ordinal()] = 13;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CN_LAST_UPDATE.ordinal()] = 59;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CN_SHORT_DESP.ordinal()] = 31;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CODE.ordinal()] = 8;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CONSTI.ordinal()] = 27;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CURRENCY.ordinal()] = 7;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CURRENCY_DESP.ordinal()] = 134;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CURRENCY_RATE.ordinal()] = 79;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CURRENT_BALANCE.ordinal()] = 54;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.CURRENT_USAGE.ordinal()] = 53;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.D.ordinal()] = 43;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DAYS_TO_MATURITY.ordinal()] = 98;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DELTA.ordinal()] = 93;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DESP.ordinal()] = 11;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DOWN.ordinal()] = 167;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DPS.ordinal()] = 133;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DSB_BALANCE_PAID_USAGE.ordinal()] = 152;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DSB_BASIC_BALANCE.ordinal()] = 150;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DSB_IS_DEFAULT_USER.ordinal()] = 151;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DSB_PAID_USAGE.ordinal()] = 149;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DSB_PREPAID.ordinal()] = 148;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.DSB_TRADE_HOUR.ordinal()] = 147;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.EFF_GEARING.ordinal()] = 94;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.END_TIME.ordinal()] = 184;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ENTITLEMENT_RATIO.ordinal()] = 88;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.EN_DESP.ordinal()] = 60;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.EPS.ordinal()] = 132;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ERROR.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.EVEN.ordinal()] = 168;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.EXP_DATE.ordinal()] = 84;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.FEED_EST.ordinal()] = 6;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.FEED_GMT.ordinal()] = 5;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.FEED_HKT.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.FOREX.ordinal()] = 9;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.GEARING.ordinal()] = 91;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.HIGH.ordinal()] = 37;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.HK_LAST_UPDATE.ordinal()] = 58;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ID.ordinal()] = 25;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.IEP.ordinal()] = 106;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.IEV.ordinal()] = 105;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.IMP_VOL.ordinal()] = 92;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.INDEX.ordinal()] = 24;
			} catch (NoSuchFieldError e) {}
			
			// 169 is one of only two numbers that readText and onEndTag act on. Changing it here
			// means changing their case labels to match, or IP text will no longer reach title.
			try {
				fieldIndexMap[QuoteField.IP.ordinal()] = 169;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ISSUER.ordinal()] = 87;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.IS_CCOG.ordinal()] = 171;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.JP_DESP.ordinal()] = 14;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.JP_SHORT_DESP.ordinal()] = 32;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LAST.ordinal()] = 33;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LAST_DEAL_DATE.ordinal()] = 97;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LAST_UPD.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LAST_UPDATE.ordinal()] = 51;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LINK_ID_STOCK.ordinal()] = 100;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LOT_SIZE.ordinal()] = 64;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LOW.ordinal()] = 38;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.LOWER_PRICE.ordinal()] = 176;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MACD_12_25.ordinal()] = 123;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MACD_12_26.ordinal()] = 124;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MACD_8_17.ordinal()] = 122;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MARKET_CAP.ordinal()] = 128;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.METAL.ordinal()] = 28;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONEYNESS.ordinal()] = 95;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_CLOSE_1M.ordinal()] = 68;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_CLOSE_2M.ordinal()] = 78;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_CLOSE_3M.ordinal()] = 74;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_HIGH_1M.ordinal()] = 66;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_HIGH_2M.ordinal()] = 76;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_HIGH_3M.ordinal()] = 72;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_LOW_1M.ordinal()] = 67;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_LOW_2M.ordinal()] = 77;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.MONTH_LOW_3M.ordinal()] = 73;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.NAV.ordinal()] = 129;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.NULL.ordinal()] = 188;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.OPEN.ordinal()] = 36;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER1.ordinal()] = 139;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER2.ordinal()] = 140;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER3.ordinal()] = 141;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER4.ordinal()] = 142;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER5.ordinal()] = 143;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER_IMBALANCE_DIRECTION.ordinal()] = 177;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ORDER_IMBALANCE_QTY.ordinal()] = 178;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.OUTSTANDING_PCT.ordinal()] = 89;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PAGE.ordinal()] = 153;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PAGE_SIZE.ordinal()] = 154;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PCT_CHANGE.ordinal()] = 35;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PE_RATIO.ordinal()] = 131;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PREMIUM.ordinal()] = 90;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PREVIOUS_CALL.ordinal()] = 161;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PREVIOUS_PUT.ordinal()] = 162;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PREV_CLOSE.ordinal()] = 17;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PRICE.ordinal()] = 49;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.PUT.ordinal()] = 160;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.QTY.ordinal()] = 144;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.QUOTE.ordinal()] = 47;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.QUOTE_FREE_TODAY.ordinal()] = 55;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.QUOTE_USED_TODAY.ordinal()] = 56;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.R.ordinal()] = 22;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.REALTIME.ordinal()] = 52;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.RECORD.ordinal()] = 182;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.REFERENCE_PRICE.ordinal()] = 185;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.REF_PRICE.ordinal()] = 174;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.REGION.ordinal()] = 40;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ROOT.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.ROW.ordinal()] = 48;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.RSI_10.ordinal()] = 119;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.RSI_14.ordinal()] = 120;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.RSI_20.ordinal()] = 121;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.RSI_9.ordinal()] = 118;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.S.ordinal()] = 41;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SC_DESP.ordinal()] = 62;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SEARCH_KEY.ordinal()] = 44;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SECTOR.ordinal()] = 165;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SECTOR_CODE.ordinal()] = 163;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SECTOR_ID.ordinal()] = 164;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SHARES_ISSUED.ordinal()] = 127;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SHORT_DESP.ordinal()] = 29;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SMA_10.ordinal()] = 113;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SMA_100.ordinal()] = 116;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SMA_20.ordinal()] = 114;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SMA_250.ordinal()] = 117;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SMA_50.ordinal()] = 115;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SPOT_PRICE.ordinal()] = 96;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SPREAD.ordinal()] = 50;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SPREAD_TYPE.ordinal()] = 75;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.START_TIME.ordinal()] = 183;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.STC_10.ordinal()] = 110;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.STC_14.ordinal()] = 111;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.STC_20.ordinal()] = 112;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.STOCK_QUOTE.ordinal()] = 46;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.STOCK_TYPE.ordinal()] = 63;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.STRIKE.ordinal()] = 85;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SUSPENSION.ordinal()] = 65;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.SYMBOL.ordinal()] = 10;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TC_DESP.ordinal()] = 61;
			} catch (NoSuchFieldError e) {}
			
			// 170 is the other number the switches act on; it selects the element whose text ends
			// up in description.
			try {
				fieldIndexMap[QuoteField.TIMEMILLIS.ordinal()] = 170;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TIMESTAMP.ordinal()] = 57;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TOTAL_RECORD.ordinal()] = 155;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TOTAL_SECTOR.ordinal()] = 23;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TOTAL_STOCK.ordinal()] = 45;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TRADE.ordinal()] = 145;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TRADE_COUNT.ordinal()] = 135;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TRADE_DAY.ordinal()] = 136;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TRADE_LOG.ordinal()] = 146;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TURNOVER.ordinal()] = 125;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.TYPE.ordinal()] = 26;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UNDERLYING.ordinal()] = 158;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UNDERLYING_CHANGE.ordinal()] = 103;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UNDERLYING_DESP.ordinal()] = 101;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UNDERLYING_PCT_CHANGE.ordinal()] = 104;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UNDERLYING_PRICE.ordinal()] = 102;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UNDERLYING_SYMBOL.ordinal()] = 157;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UP.ordinal()] = 166;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.UPPER_PRICE.ordinal()] = 175;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VCM_DETAIL.ordinal()] = 181;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VCM_ELIGIBLE.ordinal()] = 180;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VCM_STATUS.ordinal()] = 186;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VCM_UP_DOWN.ordinal()] = 187;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VOLATILITY_120.ordinal()] = 108;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VOLATILITY_250.ordinal()] = 109;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VOLATILITY_30.ordinal()] = 107;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.VOLUME.ordinal()] = 39;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.WARRANT_TYPE.ordinal()] = 99;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.WEEK_CLOSE_52W.ordinal()] = 71;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.WEEK_HIGH_52W.ordinal()] = 69;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.WEEK_LOW_52W.ordinal()] = 70;
			} catch (NoSuchFieldError e) {}
			
			try {
				fieldIndexMap[QuoteField.YIELD.ordinal()] = 130;
			} catch (NoSuchFieldError e) {}
			
			// Stored only after every assignment above has run, so later calls skip the build and
			// return this array.
			fieldIndexCache = fieldIndexMap;
		}
		
		// Returns the local, which holds the freshly built table on the first call and the cached
		// one afterwards.
		return fieldIndexMap;
	}
	
	/**
	 * Both fields are filled by onEndTag, title from the IP element and description from the
	 * TIMEMILLIS element. Each stays null if the response never closes that element.
	 */
	private String title = null, description = null;
	
	/**
	 * Hands the response source to the base class, which the following parse() call then reads
	 * from.
	 */
	public QuoteXmlHandler2 (InputSource aInputSource) {
		super(aInputSource);
		// Parsing runs inside the constructor. Instance field initializers run right after super()
		// returns, so the null initializers of title and description have already run and do not
		// overwrite the values parsed here.
		parse();
	}
	
	/**
	 * Ignores any status byte; this handler takes no action on status.
	 */
	@Override
	public final void applyStatus(Byte status) {
	}
	
	/**
	 * Attributes of every element are ignored; only element text feeds the stored fields.
	 */
	@Override
	protected final void readAttributes(Attributes aAttributes) throws SAXException { }
	
	/**
	 * Runs two steps in a fixed order: the clock manager is updated from this handler first, and
	 * only then are the get-time listeners checked.
	 */
	@Override
	public final void onResult() {
		// Passes the handler itself rather than a single value; getDescription is the public
		// accessor for the TIMEMILLIS text it carries.
		ClockManager.getInstance().updateServerTime(this);
		// Runs after the server-time update above, so any listener check follows that update.
		ResponseListenerRegistry.getInstance().checkGetTimeListeners();
	}
	
	/**
	 * SAX may deliver one element's text in several chunks. Only chunks that belong to the IP or
	 * TIMEMILLIS elements are kept, and they are appended to text so the pieces join in order. For
	 * example, a TIMEMILLIS value delivered as 1234 and then 567 gives text 1234567 for onEndTag.
	 */
	@Override
	protected final void readText(char[] buff, int start, int length)
			throws UnsupportedEncodingException {
		// Builds a string from this chunk alone: length characters of buff, beginning at start.
		String currentText = new String(buff, start, length);
		
		// Maps the current element through the shared table. currentTag must be non-null here,
		// because ordinal() is called on it.
		switch(getFieldIndexMap()[currentTag.ordinal()]) {
			case 169: // QuoteField.IP
			case 170: // QuoteField.TIMEMILLIS
				// Appends rather than replaces, because one element's text can arrive over several
				// calls.
				text.append(currentText);
				break;
			// Text of any other element, including tags with no table entry (value 0), is dropped.
			default:
				break;
		}
	}
	
	/**
	 * When an IP or TIMEMILLIS element closes, copies the accumulated text into the matching
	 * field. Closing any other tag leaves both fields unchanged.
	 */
	@Override
	protected final void onEndTag() throws SAXException {
		// Uses the same table and numbers as readText, so the tags whose text is gathered are
		// exactly the tags whose text is stored.
		switch(getFieldIndexMap()[currentTag.ordinal()]) {
			case 169: // QuoteField.IP
				// If IP appears more than once, the last one to close sets title.
				title = text.toString();
				break;
			case 170: // QuoteField.TIMEMILLIS
				// Likewise, the last TIMEMILLIS element to close sets description.
				description = text.toString();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Nothing extra happens when parsing finishes. Results are read later through getDescription,
	 * or by the clock manager in onResult.
	 */
	@Override
	protected final void onFinished() { }
	
	/**
	 * An empty override of the SAX end-of-document callback. Because it does not call super, any
	 * end-of-document work in the base class does not run for this handler.
	 */
	@Override
	public final void endDocument() {
	}
	
	/**
	 * Returns the TIMEMILLIS text collected while the constructor parsed, or null if that element
	 * never closed.
	 */
	public final String getDescription() {
		return description;
	}
}
