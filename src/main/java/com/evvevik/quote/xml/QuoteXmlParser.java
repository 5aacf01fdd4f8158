/*
 * Parses one XML response from an InputSource into a list of HistoryRequest records plus paging
 * values, and the parse starts from the constructor. Each parsing hook maps the inherited
 * currentTag through a lazily built static table, from QuoteField ordinal to an int label, and
 * switches on that label. A start tag labelled 158 opens a fresh record. Text of selected tags
 * builds up in the inherited text buffer, and end tags copy that buffer into the open record or
 * into the paging fields. The 158 end tag appends the record to quotes, and onResult then asks
 * ResponseListenerRegistry to check its CBBC underlying listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.HistoryRequest;
import com.evvevik.net.request.XmlResponseHandler;
import com.evvevik.net.model.QuoteField;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * State is per document: the constructor receives the source and parses it at once, so each parser
 * holds the results of one InputSource only.
 */
public final class QuoteXmlParser extends XmlResponseHandler
{
  /**
   * Static and null until the first buildOrdinalMap call; after that, every instance and every
   * hook reads the same table.
   */
  private static int[] ordinalCache;
  /**
   * Set only from the PAGE end tag, through Integer.parseInt.
   */
  private int page;
  /**
   * Set only from the PAGE_SIZE end tag, through Integer.parseInt.
   */
  private int pageSize;
  /**
   * The record currently being filled; it stays null until the first UNDERLYING start tag, and
   * each later UNDERLYING start replaces it with a new object.
   */
  private HistoryRequest quote;
  /**
   * Records are added when their UNDERLYING end tag closes, so the list follows document order of
   * those closing tags.
   */
  private ArrayList<HistoryRequest> quotes = new ArrayList<HistoryRequest>();
  /**
   * Raw text of the LAST_UPDATE element, kept as a string with no parsing; it stays null when the
   * element is absent.
   */
  private String lastUpdate = null;
  /**
   * Set only from the TOTAL_RECORD end tag; it stays 0 if that element never appears.
   */
  private int totalRecord;

  // Maps QuoteField ordinals to the case labels used by the switches below.
  private static int[] buildOrdinalMap() {
    // Reads the static field once and fills a local array, so the table is published only after
    // every entry has been written.
    int[] ordinalCache = QuoteXmlParser.ordinalCache;
    if (ordinalCache == null) {
      // Sized to the number of QuoteField constants, so any ordinal indexes inside the array.
      // Slots never assigned stay 0, and 0 matches no case in the three switches, so such tags are
      // skipped.
      ordinalCache = new int[QuoteField.values().length];
      // Each lookup has its own try, because QuoteField.X raises NoSuchFieldError at link time
      // when the runtime enum lacks that constant. Catching it leaves only that slot at 0 while
      // the rest of the table is still built.
      try {
        // Label 16. The switches in this class only test labels 10, 11, 51, 101 and 153 to 162, so
        // entries such as this one build the table but change no parsed value.
        ordinalCache[QuoteField.ASK.ordinal()] = 16;
      }catch (NoSuchFieldError noSuchFieldError) {
      }
      try{
        ordinalCache[QuoteField.ASK_HIGH.ordinal()] = 20;
      } catch (NoSuchFieldError noSuchFieldError2) {
      }

      try {
        ordinalCache[QuoteField.ASK_LOW.ordinal()] = 21;
      } catch (NoSuchFieldError noSuchFieldError3) {
      }

      try {
        ordinalCache[QuoteField.ASK_ORDER.ordinal()] = 138;
      } catch (NoSuchFieldError noSuchFieldError4) {
      }

      try {
        ordinalCache[QuoteField.ASK_SPREAD.ordinal()] = 81;
      }catch (NoSuchFieldError noSuchFieldError5) {
      }

      try {
        ordinalCache[QuoteField.AUTH_SHARES.ordinal()] = 126;
      } catch (NoSuchFieldError noSuchFieldError6) {
      }

      try {
        ordinalCache[QuoteField.AVG_PRICE.ordinal()] = 82;
      } catch (NoSuchFieldError noSuchFieldError7) {
      }

      try {
        ordinalCache[QuoteField.BID.ordinal()] = 15;
      } catch (NoSuchFieldError noSuchFieldError8) {
      }

      try {
        ordinalCache[QuoteField.BID_HIGH.ordinal()] = 18;
      } catch (NoSuchFieldError noSuchFieldError9) {
      }

      try {
        ordinalCache[QuoteField.BID_LOW.ordinal()] = 19;
      } catch (NoSuchFieldError noSuchFieldError10) {
      }

      try {
        ordinalCache[QuoteField.BID_ORDER.ordinal()] = 137;
      } catch (NoSuchFieldError noSuchFieldError11) {
      }

      try {
        ordinalCache[QuoteField.BID_SPREAD.ordinal()] = 80;
      } catch (NoSuchFieldError noSuchFieldError12) {
      }

      try {
        // Constants named by one letter are mapped like any other, by ordinal to a fixed label.
        ordinalCache[QuoteField.C.ordinal()] = 42;
      } catch (NoSuchFieldError noSuchFieldError13) {
      }

      try {
        ordinalCache[QuoteField.CALL.ordinal()] = 159;
      } catch (NoSuchFieldError noSuchFieldError14) {
      }

      try {
        ordinalCache[QuoteField.CALL_LEVEL.ordinal()] = 86;
      } catch (NoSuchFieldError noSuchFieldError15) {
      }

      try {
        ordinalCache[QuoteField.CALL_OR_PUT.ordinal()] = 83;
      } catch (NoSuchFieldError noSuchFieldError16) {
      }

      try {
        ordinalCache[QuoteField.CAS_AUCTION_PERIOD.ordinal()] = 179;
      } catch (NoSuchFieldError noSuchFieldError17) {
      }

      try {
        ordinalCache[QuoteField.CAS_DETAIL.ordinal()] = 173;
      } catch (NoSuchFieldError noSuchFieldError18) {
      }

      try {
        ordinalCache[QuoteField.CAS_ELIGIBLE.ordinal()] = 172;
      } catch (NoSuchFieldError noSuchFieldError19) {
      }

      try {
        ordinalCache[QuoteField.CBBC.ordinal()] = 156;
      } catch (NoSuchFieldError noSuchFieldError20) {
      }

      try {
        ordinalCache[QuoteField.CHANGE.ordinal()] = 34;
      } catch (NoSuchFieldError noSuchFieldError21) {
      }

      try {
        ordinalCache[QuoteField.CHI_DESP.ordinal()] = 12;
      } catch (NoSuchFieldError noSuchFieldError22) {
      }

      try {
        ordinalCache[QuoteField.CHI_SHORT_DESP.ordinal()] = 30;
      } catch (NoSuchFieldError noSuchFieldError23) {
      }

      try {
        ordinalCache[QuoteField.CN_DESP.ordinal()] = 13;
      } catch (NoSuchFieldError noSuchFieldError24) {
      }

      try {
        ordinalCache[QuoteField.CN_LAST_UPDATE.ordinal()] = 59;
      } catch (NoSuchFieldError noSuchFieldError25) {
      }

      try {
        ordinalCache[QuoteField.CN_SHORT_DESP.ordinal()] = 31;
      }catch (NoSuchFieldError noSuchFieldError26) {
      }

      try {
        ordinalCache[QuoteField.CODE.ordinal()] = 8;
      } catch (NoSuchFieldError noSuchFieldError27) {
      }

      try {
        ordinalCache[QuoteField.CONSTI.ordinal()] = 27;
      } catch (NoSuchFieldError noSuchFieldError28) {
      }

      try {
        ordinalCache[QuoteField.CURRENCY.ordinal()] = 7;
      }catch (NoSuchFieldError noSuchFieldError29) {
      }

      try {
        ordinalCache[QuoteField.CURRENCY_DESP.ordinal()] = 134;
      }catch (NoSuchFieldError noSuchFieldError30) {
      }

      try {
        ordinalCache[QuoteField.CURRENCY_RATE.ordinal()] = 79;
      }catch (NoSuchFieldError noSuchFieldError31) {
      }

      try {
        ordinalCache[QuoteField.CURRENT_BALANCE.ordinal()] = 54;
      }catch (NoSuchFieldError noSuchFieldError32) {
      }

      try {
        ordinalCache[QuoteField.CURRENT_USAGE.ordinal()] = 53;
      }catch (NoSuchFieldError noSuchFieldError33) {
      }

      try {
        ordinalCache[QuoteField.D.ordinal()] = 43;
      } catch (NoSuchFieldError noSuchFieldError34) {
      }

      try {
        ordinalCache[QuoteField.DAYS_TO_MATURITY.ordinal()] = 98;
      } catch (NoSuchFieldError noSuchFieldError35) {
      }

      try {
        ordinalCache[QuoteField.DELTA.ordinal()] = 93;
      } catch (NoSuchFieldError noSuchFieldError36) {
      }

      try {
        // DESP gets label 11, which readText passes through the UTF-8 round trip and onEndTag
        // stores with setDescription.
        ordinalCache[QuoteField.DESP.ordinal()] = 11;
      } catch (NoSuchFieldError noSuchFieldError37) {
      }

      try {
        ordinalCache[QuoteField.DOWN.ordinal()] = 167;
      } catch (NoSuchFieldError noSuchFieldError38) {
      }

      try {
        ordinalCache[QuoteField.DPS.ordinal()] = 133;
      } catch (NoSuchFieldError noSuchFieldError39) {
      }

      try {
        ordinalCache[QuoteField.DSB_BALANCE_PAID_USAGE.ordinal()] = 152;
      }catch (NoSuchFieldError noSuchFieldError40) {
      }

      try {
        ordinalCache[QuoteField.DSB_BASIC_BALANCE.ordinal()] = 150;
      }catch (NoSuchFieldError noSuchFieldError41) {
      }

      try {
        ordinalCache[QuoteField.DSB_IS_DEFAULT_USER.ordinal()] = 151;
      }catch (NoSuchFieldError noSuchFieldError42) {
      }

      try {
        ordinalCache[QuoteField.DSB_PAID_USAGE.ordinal()] = 149;
      }catch (NoSuchFieldError noSuchFieldError43) {
      }

      try {
        ordinalCache[QuoteField.DSB_PREPAID.ordinal()] = 148;
      }catch (NoSuchFieldError noSuchFieldError44) {
      }

      try {
        ordinalCache[QuoteField.DSB_TRADE_HOUR.ordinal()] = 147;
      }catch (NoSuchFieldError noSuchFieldError45) {
      }

      try {
        ordinalCache[QuoteField.EFF_GEARING.ordinal()] = 94;
      }catch (NoSuchFieldError noSuchFieldError46) {
      }

      try {
        ordinalCache[QuoteField.END_TIME.ordinal()] = 184;
      }catch (NoSuchFieldError noSuchFieldError47) {
      }

      try {
        ordinalCache[QuoteField.ENTITLEMENT_RATIO.ordinal()] = 88;
      }catch (NoSuchFieldError noSuchFieldError48) {
      }

      try {
        ordinalCache[QuoteField.EN_DESP.ordinal()] = 60;
      }catch (NoSuchFieldError noSuchFieldError49) {
      }

      try {
        ordinalCache[QuoteField.EPS.ordinal()] = 132;
      }catch (NoSuchFieldError noSuchFieldError50) {
      }

      try {
        ordinalCache[QuoteField.ERROR.ordinal()] = 2;
      }catch (NoSuchFieldError noSuchFieldError51) {
      }

      try {
        ordinalCache[QuoteField.EVEN.ordinal()] = 168;
      }catch (NoSuchFieldError noSuchFieldError52) {
      }

      try {
        ordinalCache[QuoteField.EXP_DATE.ordinal()] = 84;
      }catch (NoSuchFieldError noSuchFieldError53) {
      }

      try {
        ordinalCache[QuoteField.FEED_EST.ordinal()] = 6;
      }catch (NoSuchFieldError noSuchFieldError54) {
      }

      try {
        ordinalCache[QuoteField.FEED_GMT.ordinal()] = 5;
      }catch (NoSuchFieldError noSuchFieldError55) {
      }

      try {
        ordinalCache[QuoteField.FEED_HKT.ordinal()] = 4;
      }catch (NoSuchFieldError noSuchFieldError56) {
      }

      try {
        ordinalCache[QuoteField.FOREX.ordinal()] = 9;
      }catch (NoSuchFieldError noSuchFieldError57) {
      }

      try {
        ordinalCache[QuoteField.GEARING.ordinal()] = 91;
      }catch (NoSuchFieldError noSuchFieldError58) {
      }

      try {
        ordinalCache[QuoteField.HIGH.ordinal()] = 37;
      }catch (NoSuchFieldError noSuchFieldError59) {
      }

      try {
        ordinalCache[QuoteField.HK_LAST_UPDATE.ordinal()] = 58;
      }catch (NoSuchFieldError noSuchFieldError60) {
      }

      try {
        ordinalCache[QuoteField.ID.ordinal()] = 25;
      }catch (NoSuchFieldError noSuchFieldError61) {
      }

      try {
        ordinalCache[QuoteField.IEP.ordinal()] = 106;
      }catch (NoSuchFieldError noSuchFieldError62) {
      }

      try {
        ordinalCache[QuoteField.IEV.ordinal()] = 105;
      }catch (NoSuchFieldError noSuchFieldError63) {
      }

      try {
        ordinalCache[QuoteField.IMP_VOL.ordinal()] = 92;
      }catch (NoSuchFieldError noSuchFieldError64) {
      }

      try {
        ordinalCache[QuoteField.INDEX.ordinal()] = 24;
      }catch (NoSuchFieldError noSuchFieldError65) {
      }

      try {
        ordinalCache[QuoteField.IP.ordinal()] = 169;
      }catch (NoSuchFieldError noSuchFieldError66) {
      }

      try {
        ordinalCache[QuoteField.ISSUER.ordinal()] = 87;
      }catch (NoSuchFieldError noSuchFieldError67) {
      }

      try {
        ordinalCache[QuoteField.IS_CCOG.ordinal()] = 171;
      }catch (NoSuchFieldError noSuchFieldError68) {
      }

      try {
        ordinalCache[QuoteField.JP_DESP.ordinal()] = 14;
      }catch (NoSuchFieldError noSuchFieldError69) {
      }

      try {
        ordinalCache[QuoteField.JP_SHORT_DESP.ordinal()] = 32;
      }catch (NoSuchFieldError noSuchFieldError70) {
      }

      try {
        ordinalCache[QuoteField.LAST.ordinal()] = 33;
      }catch (NoSuchFieldError noSuchFieldError71) {
      }

      try {
        ordinalCache[QuoteField.LAST_DEAL_DATE.ordinal()] = 97;
      }catch (NoSuchFieldError noSuchFieldError72) {
      }

      try {
        // LAST_UPD gets label 3, which no switch here tests; only LAST_UPDATE, with label 51,
        // reaches the lastUpdate field.
        ordinalCache[QuoteField.LAST_UPD.ordinal()] = 3;
      }catch (NoSuchFieldError noSuchFieldError73) {
      }

      try {
        // LAST_UPDATE gets label 51, whose text is kept as a raw string in lastUpdate.
        ordinalCache[QuoteField.LAST_UPDATE.ordinal()] = 51;
      }catch (NoSuchFieldError noSuchFieldError74) {
      }

      try {
        ordinalCache[QuoteField.LINK_ID_STOCK.ordinal()] = 100;
      }catch (NoSuchFieldError noSuchFieldError75) {
      }

      try {
        ordinalCache[QuoteField.LOT_SIZE.ordinal()] = 64;
      }catch (NoSuchFieldError noSuchFieldError76) {
      }

      try {
        ordinalCache[QuoteField.LOW.ordinal()] = 38;
      }catch (NoSuchFieldError noSuchFieldError77) {
      }

      try {
        ordinalCache[QuoteField.LOWER_PRICE.ordinal()] = 176;
      }catch (NoSuchFieldError noSuchFieldError78) {
      }

      try {
        ordinalCache[QuoteField.MACD_12_25.ordinal()] = 123;
      }catch (NoSuchFieldError noSuchFieldError79) {
      }

      try {
        ordinalCache[QuoteField.MACD_12_26.ordinal()] = 124;
      }catch (NoSuchFieldError noSuchFieldError80) {
      }

      try {
        ordinalCache[QuoteField.MACD_8_17.ordinal()] = 122;
      }catch (NoSuchFieldError noSuchFieldError81) {
      }

      try {
        ordinalCache[QuoteField.MARKET_CAP.ordinal()] = 128;
      }catch (NoSuchFieldError noSuchFieldError82) {
      }

      try {
        ordinalCache[QuoteField.METAL.ordinal()] = 28;
      }catch (NoSuchFieldError noSuchFieldError83) {
      }

      try {
        ordinalCache[QuoteField.MONEYNESS.ordinal()] = 95;
      }catch (NoSuchFieldError noSuchFieldError84) {
      }

      try {
        ordinalCache[QuoteField.MONTH_CLOSE_1M.ordinal()] = 68;
      }catch (NoSuchFieldError noSuchFieldError85) {
      }

      try {
        ordinalCache[QuoteField.MONTH_CLOSE_2M.ordinal()] = 78;
      }catch (NoSuchFieldError noSuchFieldError86) {
      }

      try {
        ordinalCache[QuoteField.MONTH_CLOSE_3M.ordinal()] = 74;
      }catch (NoSuchFieldError noSuchFieldError87) {
      }

      try {
        ordinalCache[QuoteField.MONTH_HIGH_1M.ordinal()] = 66;
      }catch (NoSuchFieldError noSuchFieldError88) {
      }

      try {
        ordinalCache[QuoteField.MONTH_HIGH_2M.ordinal()] = 76;
      }catch (NoSuchFieldError noSuchFieldError89) {
      }

      try {
        ordinalCache[QuoteField.MONTH_HIGH_3M.ordinal()] = 72;
      }catch (NoSuchFieldError noSuchFieldError90) {
      }

      try {
        ordinalCache[QuoteField.MONTH_LOW_1M.ordinal()] = 67;
      }catch (NoSuchFieldError noSuchFieldError91) {
      }

      try {
        ordinalCache[QuoteField.MONTH_LOW_2M.ordinal()] = 77;
      }catch (NoSuchFieldError noSuchFieldError92) {
      }

      try {
        ordinalCache[QuoteField.MONTH_LOW_3M.ordinal()] = 73;
      }catch (NoSuchFieldError noSuchFieldError93) {
      }

      try {
        ordinalCache[QuoteField.NAV.ordinal()] = 129;
      }catch (NoSuchFieldError noSuchFieldError94) {
      }

      try {
        // Even a constant named NULL gets a normal slot, label 188, which no switch here tests.
        ordinalCache[QuoteField.NULL.ordinal()] = 188;
      }catch (NoSuchFieldError noSuchFieldError95) {
      }

      try {
        ordinalCache[QuoteField.OPEN.ordinal()] = 36;
      }catch (NoSuchFieldError noSuchFieldError96) {
      }

      try {
        ordinalCache[QuoteField.ORDER1.ordinal()] = 139;
      }catch (NoSuchFieldError noSuchFieldError97) {
      }

      try {
        ordinalCache[QuoteField.ORDER2.ordinal()] = 140;
      }catch (NoSuchFieldError noSuchFieldError98) {
      }

      try {
        ordinalCache[QuoteField.ORDER3.ordinal()] = 141;
      }catch (NoSuchFieldError noSuchFieldError99) {
      }

      try {
        ordinalCache[QuoteField.ORDER4.ordinal()] = 142;
      }catch (NoSuchFieldError noSuchFieldError100) {
      }

      try {
        ordinalCache[QuoteField.ORDER5.ordinal()] = 143;
      }catch (NoSuchFieldError noSuchFieldError101) {
      }

      try {
        ordinalCache[QuoteField.ORDER_IMBALANCE_DIRECTION.ordinal()] = 177;
      }catch (NoSuchFieldError noSuchFieldError102) {
      }

      try {
        ordinalCache[QuoteField.ORDER_IMBALANCE_QTY.ordinal()] = 178;
      }catch (NoSuchFieldError noSuchFieldError103) {
      }

      try {
        ordinalCache[QuoteField.OUTSTANDING_PCT.ordinal()] = 89;
      }catch (NoSuchFieldError noSuchFieldError104) {
      }

      try {
        // PAGE gets label 153. The end tag parses its text as an int, so text "3" gives page = 3.
        ordinalCache[QuoteField.PAGE.ordinal()] = 153;
      }catch (NoSuchFieldError noSuchFieldError105) {
      }

      try {
        // PAGE_SIZE gets label 154, parsed the same way as PAGE into pageSize.
        ordinalCache[QuoteField.PAGE_SIZE.ordinal()] = 154;
      }catch (NoSuchFieldError noSuchFieldError106) {
      }

      try {
        ordinalCache[QuoteField.PCT_CHANGE.ordinal()] = 35;
      }catch (NoSuchFieldError noSuchFieldError107) {
      }

      try {
        ordinalCache[QuoteField.PE_RATIO.ordinal()] = 131;
      }catch (NoSuchFieldError noSuchFieldError108) {
      }

      try {
        ordinalCache[QuoteField.PREMIUM.ordinal()] = 90;
      }catch (NoSuchFieldError noSuchFieldError109) {
      }

      try {
        // PREVIOUS_CALL gets label 161, handled in onEndTag through Long.valueOf.
        ordinalCache[QuoteField.PREVIOUS_CALL.ordinal()] = 161;
      }catch (NoSuchFieldError noSuchFieldError110) {
      }

      try {
        // PREVIOUS_PUT gets label 162, handled in onEndTag through Long.valueOf.
        ordinalCache[QuoteField.PREVIOUS_PUT.ordinal()] = 162;
      }catch (NoSuchFieldError noSuchFieldError111) {
      }

      try {
        ordinalCache[QuoteField.PREV_CLOSE.ordinal()] = 17;
      }catch (NoSuchFieldError noSuchFieldError112) {
      }

      try {
        ordinalCache[QuoteField.PRICE.ordinal()] = 49;
      }catch (NoSuchFieldError noSuchFieldError113) {
      }

      try {
        // PUT gets label 160, and its text becomes a long through setPut.
        ordinalCache[QuoteField.PUT.ordinal()] = 160;
      }catch (NoSuchFieldError noSuchFieldError114) {
      }

      try {
        ordinalCache[QuoteField.QTY.ordinal()] = 144;
      }catch (NoSuchFieldError noSuchFieldError115) {
      }

      try {
        ordinalCache[QuoteField.QUOTE.ordinal()] = 47;
      }catch (NoSuchFieldError noSuchFieldError116) {
      }

      try {
        ordinalCache[QuoteField.QUOTE_FREE_TODAY.ordinal()] = 55;
      }catch (NoSuchFieldError noSuchFieldError117) {
      }

      try {
        ordinalCache[QuoteField.QUOTE_USED_TODAY.ordinal()] = 56;
      }catch (NoSuchFieldError noSuchFieldError118) {
      }

      try {
        ordinalCache[QuoteField.R.ordinal()] = 22;
      }catch (NoSuchFieldError noSuchFieldError119) {
      }

      try {
        ordinalCache[QuoteField.REALTIME.ordinal()] = 52;
      }catch (NoSuchFieldError noSuchFieldError120) {
      }

      try {
        ordinalCache[QuoteField.RECORD.ordinal()] = 182;
      }catch (NoSuchFieldError noSuchFieldError121) {
      }

      try {
        ordinalCache[QuoteField.REFERENCE_PRICE.ordinal()] = 185;
      }catch (NoSuchFieldError noSuchFieldError122) {
      }

      try {
        ordinalCache[QuoteField.REF_PRICE.ordinal()] = 174;
      }catch (NoSuchFieldError noSuchFieldError123) {
      }

      try {
        ordinalCache[QuoteField.REGION.ordinal()] = 40;
      }catch (NoSuchFieldError noSuchFieldError124) {
      }

      try {
        ordinalCache[QuoteField.ROOT.ordinal()] = 1;
      }catch (NoSuchFieldError noSuchFieldError125) {
      }

      try {
        ordinalCache[QuoteField.ROW.ordinal()] = 48;
      }catch (NoSuchFieldError noSuchFieldError126) {
      }

      try {
        ordinalCache[QuoteField.RSI_10.ordinal()] = 119;
      }catch (NoSuchFieldError noSuchFieldError127) {
      }

      try {
        ordinalCache[QuoteField.RSI_14.ordinal()] = 120;
      }catch (NoSuchFieldError noSuchFieldError128) {
      }

      try {
        ordinalCache[QuoteField.RSI_20.ordinal()] = 121;
      }catch (NoSuchFieldError noSuchFieldError129) {
      }

      try {
        ordinalCache[QuoteField.RSI_9.ordinal()] = 118;
      }catch (NoSuchFieldError noSuchFieldError130) {
      }

      try {
        ordinalCache[QuoteField.S.ordinal()] = 41;
      }catch (NoSuchFieldError noSuchFieldError131) {
      }

      try {
        ordinalCache[QuoteField.SC_DESP.ordinal()] = 62;
      }catch (NoSuchFieldError noSuchFieldError132) {
      }

      try {
        ordinalCache[QuoteField.SEARCH_KEY.ordinal()] = 44;
      }catch (NoSuchFieldError noSuchFieldError133) {
      }

      try {
        ordinalCache[QuoteField.SECTOR.ordinal()] = 165;
      }catch (NoSuchFieldError noSuchFieldError134) {
      }

      try {
        ordinalCache[QuoteField.SECTOR_CODE.ordinal()] = 163;
      }catch (NoSuchFieldError noSuchFieldError135) {
      }

      try {
        ordinalCache[QuoteField.SECTOR_ID.ordinal()] = 164;
      }catch (NoSuchFieldError noSuchFieldError136) {
      }

      try {
        ordinalCache[QuoteField.SHARES_ISSUED.ordinal()] = 127;
      }catch (NoSuchFieldError noSuchFieldError137) {
      }

      try {
        ordinalCache[QuoteField.SHORT_DESP.ordinal()] = 29;
      }catch (NoSuchFieldError noSuchFieldError138) {
      }

      try {
        ordinalCache[QuoteField.SMA_10.ordinal()] = 113;
      }catch (NoSuchFieldError noSuchFieldError139) {
      }

      try {
        ordinalCache[QuoteField.SMA_100.ordinal()] = 116;
      }catch (NoSuchFieldError noSuchFieldError140) {
      }

      try {
        ordinalCache[QuoteField.SMA_20.ordinal()] = 114;
      }catch (NoSuchFieldError noSuchFieldError141) {
      }

      try {
        ordinalCache[QuoteField.SMA_250.ordinal()] = 117;
      }catch (NoSuchFieldError noSuchFieldError142) {
      }

      try {
        ordinalCache[QuoteField.SMA_50.ordinal()] = 115;
      }catch (NoSuchFieldError noSuchFieldError143) {
      }

      try {
        ordinalCache[QuoteField.SPOT_PRICE.ordinal()] = 96;
      }catch (NoSuchFieldError noSuchFieldError144) {
      }

      try {
        ordinalCache[QuoteField.SPREAD.ordinal()] = 50;
      }catch (NoSuchFieldError noSuchFieldError145) {
      }

      try {
        ordinalCache[QuoteField.SPREAD_TYPE.ordinal()] = 75;
      }catch (NoSuchFieldError noSuchFieldError146) {
      }

      try {
        ordinalCache[QuoteField.START_TIME.ordinal()] = 183;
      }catch (NoSuchFieldError noSuchFieldError147) {
      }

      try {
        ordinalCache[QuoteField.STC_10.ordinal()] = 110;
      }catch (NoSuchFieldError noSuchFieldError148) {
      }

      try {
        ordinalCache[QuoteField.STC_14.ordinal()] = 111;
      }catch (NoSuchFieldError noSuchFieldError149) {
      }

      try {
        ordinalCache[QuoteField.STC_20.ordinal()] = 112;
      }catch (NoSuchFieldError noSuchFieldError150) {
      }

      try {
        ordinalCache[QuoteField.STOCK_QUOTE.ordinal()] = 46;
      }catch (NoSuchFieldError noSuchFieldError151) {
      }

      try {
        ordinalCache[QuoteField.STOCK_TYPE.ordinal()] = 63;
      }catch (NoSuchFieldError noSuchFieldError152) {
      }

      try {
        ordinalCache[QuoteField.STRIKE.ordinal()] = 85;
      }catch (NoSuchFieldError noSuchFieldError153) {
      }

      try {
        ordinalCache[QuoteField.SUSPENSION.ordinal()] = 65;
      }catch (NoSuchFieldError noSuchFieldError154) {
      }

      try {
        // SYMBOL gets label 10, whose text is copied unchanged and then set as the symbol of the
        // open record.
        ordinalCache[QuoteField.SYMBOL.ordinal()] = 10;
      }catch (NoSuchFieldError noSuchFieldError155) {
      }

      try {
        ordinalCache[QuoteField.TC_DESP.ordinal()] = 61;
      }catch (NoSuchFieldError noSuchFieldError156) {
      }

      try {
        ordinalCache[QuoteField.TIMEMILLIS.ordinal()] = 170;
      }catch (NoSuchFieldError noSuchFieldError157) {
      }

      try {
        ordinalCache[QuoteField.TIMESTAMP.ordinal()] = 57;
      }catch (NoSuchFieldError noSuchFieldError158) {
      }

      try {
        // TOTAL_RECORD gets label 155, parsed with Integer.parseInt into totalRecord.
        ordinalCache[QuoteField.TOTAL_RECORD.ordinal()] = 155;
      }catch (NoSuchFieldError noSuchFieldError159) {
      }

      try {
        ordinalCache[QuoteField.TOTAL_SECTOR.ordinal()] = 23;
      }catch (NoSuchFieldError noSuchFieldError160) {
      }

      try {
        ordinalCache[QuoteField.TOTAL_STOCK.ordinal()] = 45;
      }catch (NoSuchFieldError noSuchFieldError161) {
      }

      try {
        ordinalCache[QuoteField.TRADE.ordinal()] = 145;
      }catch (NoSuchFieldError noSuchFieldError162) {
      }

      try {
        ordinalCache[QuoteField.TRADE_COUNT.ordinal()] = 135;
      }catch (NoSuchFieldError noSuchFieldError163) {
      }

      try {
        ordinalCache[QuoteField.TRADE_DAY.ordinal()] = 136;
      }catch (NoSuchFieldError noSuchFieldError164) {
      }

      try {
        ordinalCache[QuoteField.TRADE_LOG.ordinal()] = 146;
      }catch (NoSuchFieldError noSuchFieldError165) {
      }

      try {
        ordinalCache[QuoteField.TURNOVER.ordinal()] = 125;
      }catch (NoSuchFieldError noSuchFieldError166) {
      }

      try {
        ordinalCache[QuoteField.TYPE.ordinal()] = 26;
      }catch (NoSuchFieldError noSuchFieldError167) {
      }

      try {
        // UNDERLYING gets label 158, the element that brackets one record: its start creates the
        // HistoryRequest and its end adds it to quotes.
        ordinalCache[QuoteField.UNDERLYING.ordinal()] = 158;
      }catch (NoSuchFieldError noSuchFieldError168) {
      }

      try {
        ordinalCache[QuoteField.UNDERLYING_CHANGE.ordinal()] = 103;
      }catch (NoSuchFieldError noSuchFieldError169) {
      }

      try {
        // UNDERLYING_DESP gets label 101, which readText sends through the same UTF-8 round trip
        // as DESP.
        ordinalCache[QuoteField.UNDERLYING_DESP.ordinal()] = 101;
      }catch (NoSuchFieldError noSuchFieldError170) {
      }

      try {
        ordinalCache[QuoteField.UNDERLYING_PCT_CHANGE.ordinal()] = 104;
      }catch (NoSuchFieldError noSuchFieldError171) {
      }

      try {
        ordinalCache[QuoteField.UNDERLYING_PRICE.ordinal()] = 102;
      }catch (NoSuchFieldError noSuchFieldError172) {
      }

      try {
        ordinalCache[QuoteField.UNDERLYING_SYMBOL.ordinal()] = 157;
      }catch (NoSuchFieldError noSuchFieldError173) {
      }

      try {
        ordinalCache[QuoteField.UP.ordinal()] = 166;
      }catch (NoSuchFieldError noSuchFieldError174) {
      }

      try {
        ordinalCache[QuoteField.UPPER_PRICE.ordinal()] = 175;
      }catch (NoSuchFieldError noSuchFieldError175) {
      }

      try {
        ordinalCache[QuoteField.VCM_DETAIL.ordinal()] = 181;
      }catch (NoSuchFieldError noSuchFieldError176) {
      }

      try {
        ordinalCache[QuoteField.VCM_ELIGIBLE.ordinal()] = 180;
      }catch (NoSuchFieldError noSuchFieldError177) {
      }

      try {
        ordinalCache[QuoteField.VCM_STATUS.ordinal()] = 186;
      }catch (NoSuchFieldError noSuchFieldError178) {
      }

      try {
        ordinalCache[QuoteField.VCM_UP_DOWN.ordinal()] = 187;
      }catch (NoSuchFieldError noSuchFieldError179) {
      }

      try {
        ordinalCache[QuoteField.VOLATILITY_120.ordinal()] = 108;
      }catch (NoSuchFieldError noSuchFieldError180) {
      }

      try {
        ordinalCache[QuoteField.VOLATILITY_250.ordinal()] = 109;
      }catch (NoSuchFieldError noSuchFieldError181) {
      }

      try {
        ordinalCache[QuoteField.VOLATILITY_30.ordinal()] = 107;
      }catch (NoSuchFieldError noSuchFieldError182) {
      }

      try {
        ordinalCache[QuoteField.VOLUME.ordinal()] = 39;
      }catch (NoSuchFieldError noSuchFieldError183) {
      }

      try {
        ordinalCache[QuoteField.WARRANT_TYPE.ordinal()] = 99;
      }catch (NoSuchFieldError noSuchFieldError184) {
      }

      try {
        ordinalCache[QuoteField.WEEK_CLOSE_52W.ordinal()] = 71;
      }catch (NoSuchFieldError noSuchFieldError185) {
      }

      try {
        ordinalCache[QuoteField.WEEK_HIGH_52W.ordinal()] = 69;
      }catch (NoSuchFieldError noSuchFieldError186) {
      }

      try {
        ordinalCache[QuoteField.WEEK_LOW_52W.ordinal()] = 70;
      }catch (NoSuchFieldError noSuchFieldError187) {
      }

      try {
        ordinalCache[QuoteField.YIELD.ordinal()] = 130;
      }catch (NoSuchFieldError noSuchFieldError188) {
      }

      // Stores the finished table so later calls skip the build. Until this line runs, the static
      // field stays null.
      QuoteXmlParser.ordinalCache = ordinalCache;
  }
  	// Later calls return the cached array, so every switch indexes the same mapping.
  	return ordinalCache;
  }

  /**
   * Construction triggers parse() right after the superclass constructor, so a caller does not
   * start parsing separately.
   */
  public QuoteXmlParser(InputSource aSource)
  {
    super(aSource);
    parse();
  }

  /**
   * Nothing runs when parsing finishes; results stay in the fields and in quotes.
   */
  @Override
  protected final void onFinished() {
  }

  /**
   * The registry singleton is notified without any parsed data being passed in this call.
   */
  @Override
  public final void onResult()
  {
    ResponseListenerRegistry.getInstance().checkCbbcUnderlyingListeners();
  }

  /**
   * The attributes themselves are never read; only the tag identity matters here.
   */
  @Override
  protected final void readAttributes(Attributes aAttributes) throws SAXException {
    switch (buildOrdinalMap()[currentTag.ordinal()]) {
    case 158:
      // A fresh record for each UNDERLYING element, so fields set by later end tags go to that
      // element's own object. Being the last case, it needs no break.
      quote = new HistoryRequest();
    }
  }

  @Override
  protected final void readText(char[] aChars, int aStart, int aLength)
    throws UnsupportedEncodingException
  {
    // Only the slice from aStart of length aLength is part of this chunk; the rest of the array is
    // not this element's text.
    String str = new String(aChars, aStart, aLength);
    // Appending rather than assigning lets one element's text be gathered when a SAX parser
    // delivers it in several character chunks.
    switch (buildOrdinalMap()[currentTag.ordinal()]) {
    case 10:
    case 51:
    case 153:
    case 154:
    case 155:
    // Text directly under UNDERLYING is collected too, but its end tag only appends the record and
    // does not read the buffer.
    case 158:
    case 159:
    case 160:
    case 161:
    case 162:
      // These labels are copied verbatim; numeric conversion waits until onEndTag, when the full
      // text is known.
      text.append(str);
      break;
    // The round trip returns the same characters for well-formed text, so "abc" becomes bytes 0x61
    // 0x62 0x63 and back to "abc". An unpaired surrogate, however, is replaced with '?' by
    // getBytes and so is changed.
    case 11:
    case 101:
      String strEncoding = "UTF-8";
      // The chunk is encoded as UTF-8, and those bytes are decoded as
      // UTF-8. UTF-8 is a charset every Java platform must support, so this name never raises the
      // declared UnsupportedEncodingException.
      String strConverted = new String(str.getBytes(strEncoding), strEncoding);
      text.append(strConverted);
    }
  }

  /**
   * Status values are ignored by this parser.
   */
  @Override
  public final void applyStatus(Byte aStatus)
  {
  }

  /**
   * Reads the buffer gathered by readText for the tag being closed. Each case needs an UNDERLYING
   * start tag earlier in the document when it touches quote; otherwise quote is null and the
   * setter call throws NullPointerException.
   */
  @Override
  protected final void onEndTag() throws SAXException {
    switch (buildOrdinalMap()[currentTag.ordinal()]) {
    case 10:
      // The symbol is stored exactly as received, with any surrounding whitespace kept.
      quote.setSymbol(this.text.toString());
      break;
    case 11:
      // Only DESP text reaches the description; the converted UNDERLYING_DESP text has no case
      // here.
      quote.setDescription(this.text.toString());
      break;
    case 51:
      // No trimming or date parsing, so the value matches the element text.
      lastUpdate = text.toString();
      break;
    case 153:
      // parseInt rejects empty text, any space or sign misuse, and values above 2147483647 with
      // NumberFormatException, which is unchecked and leaves onEndTag.
      page = Integer.parseInt(text.toString());
      break;
    case 154:
      pageSize = Integer.parseInt(text.toString());
      break;
    case 155:
      // Text "250" sets totalRecord to 250. Together with page and pageSize it describes the
      // paging of the response, with no check that the counts agree with quotes.size().
      totalRecord = Integer.parseInt(text.toString());
      break;
    case 158:
      // The same object built at the start tag is added, so any setter called on quote before the
      // next UNDERLYING start also changes the listed record.
      quotes.add(quote);
      break;
    case 159:
      // Text "150000" becomes 150000L through Long.valueOf and longValue; text that is not a plain
      // long throws NumberFormatException.
      this.quote.setCall(Long.valueOf(text.toString()).longValue());
      break;
    case 160:
      // Same conversion as CALL, so text "42" sets put to 42L.
      this.quote.setPut(Long.valueOf(text.toString()).longValue());
      break;
    case 161:
      // The boxed Long from Long.valueOf is passed as is, unlike the CALL and PUT cases that
      // unwrap it with longValue.
      this.quote.setPreviousCall(Long.valueOf(text.toString()));
      break;
    case 162:
      // As the last case it needs no break; labels not listed in this switch leave every field
      // unchanged.
      this.quote.setPreviousPut(Long.valueOf(text.toString()));
    }
  }
}
