/*
 * Parses a portfolio enquiry reply from an XML stream through SAX callbacks and keeps every value
 * as a string. The constructor starts parsing at once. startElement records which known element is
 * open in current, characters appends trimmed text to the field that element names, and endElement
 * files each finished limit, cash or product record into its list. The label-to-ResponseTag map
 * built by resetState is read by all three callbacks, and the in-flags and current holders carry
 * state from a record's opening tag to its closing tag.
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

public final class ClientPortfolioEnquiryResponse extends ResponseParser {
	/**
	 * Filled by endElement with one entry per closed record element, in document order.
	 */
	private ArrayList<Limit> limits;
	private ArrayList<Cash> cashes;
	private ArrayList<Product> products;

	/** temporary holders **/
	private Cash currentCash;
	/**
	 * Holders for the record being read. startElement replaces each one with a fresh object on its
	 * opening tag, so an object already added to a list is not written again.
	 */
	private Limit currentLimit;
	private Product currentProduct;
	/**
	 * Show which record kind is open. Only the CCY and RATE cases read them, because those two
	 * element names occur in both cash and product records.
	 */
	private boolean inCash = false;
	private boolean inLimit = false;
	private boolean inProduct = false;

	/** data members **/
	// portfolio info
	private String clientAccCode = "";
	/**
	 * Each data field starts empty and stays empty if its element is absent; text is appended to
	 * it, never replaced.
	 */
	private String accType = "";
	private String totalCash = "";
	private String totalAvailCash = "";
	private String totalUnclearedCash = "";
	private String totalMktValue = "";
	private String totalMarginValue = "";
	private String totalPrevMktValue = "";
	private String totalPrevMarginValue = "";
	private String osBuy = "";
	private String usedPp = "";
	private String availPp = "";
	private String availPpE = "";
	private String availPrevPp = "";
	private String availPrevPpE = "";
	private String availCtp = "";
	private String spanInitMargin = "";
	private String spanMaintMargin = "";
	// payment info
	private String maxLoanLimit = "";
	private String maxPpLimit = "";
	private String unclearedCash = "";
	private String unclearedCheque = "";
	private String depositWithdraw = "";
	private String refPortfolio = "";
	private String maxFund = "";

	/**
	 * The lists must exist before parse() runs, because endElement adds to them during parsing.
	 */
	public ClientPortfolioEnquiryResponse(InputSource source) {
		super(source);
		messageCode = 1203;
		current = ResponseTag.NIL;
		limits = new ArrayList<Limit>();
		cashes = new ArrayList<Cash>();
		products = new ArrayList<Product>();

		// parse() drives the callbacks below before the constructor returns. IO and SAX exceptions
		// are caught here, so the caller gets an object holding whatever fields were filled before
		// the failure.
		try {
			parse();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}

	@Override
	public final void resetState() {
		// Builds the lookup only while the map is null, so later calls leave it as is. Every
		// ResponseTag is entered, NIL included under its empty label, so looking up a tag's own
		// label returns that same tag.
		if (elementHandlers == null) {
			elementHandlers = new HashMap<String, Labeled>();
			for (ResponseTag tag : ResponseTag.values()) {
				elementHandlers.put(tag.getLabel(), tag);
			}
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Matching uses localName, not qName. An element with no entry sets current to NIL, and
		// its text then falls to the default case in characters.
		if (elementHandlers.get(localName) != null) {
			current = (ResponseTag) elementHandlers.get(localName);
			// Looking up current's own label gives current back, so item and current are the same
			// tag here.
			ResponseTag item = (ResponseTag) elementHandlers.get(current.getLabel());
			switch (item) {
			case MESSAGE:
				// Only the message element's attributes are read; attributes on other elements are
				// ignored.
				readAttributes(namespaceURI, atts);
				break;
			case LIMIT:
				// Each opening record tag starts a new holder. For example,
				// <cash><ccy>..</ccy></cash> fills one Cash, which endElement then adds to cashes.
				currentLimit = new Limit();
				inLimit = true;
				break;
			case CASH:
				currentCash = new Cash();
				inCash = true;
				break;
			case PRODUCT:
				currentProduct = new Product();
				inProduct = true;
				break;
			default:
			}
		} else {
			current = ResponseTag.NIL;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// current is not cleared at endElement, so text between a closing tag and the next opening
		// tag is routed to the element that just closed.
		if (current != null) {
			ResponseTag item = (ResponseTag) elementHandlers.get(current.getLabel());
			// SAX may deliver one element's text over several calls, so each case appends rather
			// than assigns. Trimming makes whitespace-only runs, such as the newline and indent
			// after a closing tag, add nothing.
			String chars = new String(ch, start, length).trim();
			switch (item) {
			case CLIENT_ACC_CODE:
				clientAccCode += chars;
				break;
			case ACC_TYPE:
				accType += chars;
				break;
			case MAX_LOAN_LIMIT:
				maxLoanLimit += chars;
				break;
			case MAX_PP_LIMIT:
				maxPpLimit += chars;
				break;
			case UNCLEARED_CASH:
				unclearedCash += chars;
				break;
			case UNCLEARED_CHEQUE:
				unclearedCheque += chars;
				break;
			case DEPOSIT_WITHDRAW:
				depositWithdraw += chars;
				break;
			case REF_PORTFOLIO:
				refPortfolio += chars;
				break;
			case MAX_FUND:
				maxFund += chars;
				break;
			case TOTAL_CASH:
				totalCash += chars;
				break;
			case TOTAL_AVAIL_CASH:
				totalAvailCash += chars;
				break;
			case TOTAL_UNCLEARED_CASH:
				totalUnclearedCash += chars;
				break;
			case TOTAL_MKT_VALUE:
				totalMktValue += chars;
				break;
			case TOTAL_MARGIN_VALUE:
				totalMarginValue += chars;
				break;
			case TOTAL_PREV_MKT_VALUE:
				totalPrevMktValue += chars;
				break;
			case TOTAL_PREV_MARGIN_VALUE:
				totalPrevMarginValue += chars;
				break;
			case OS_BUY:
				osBuy += chars;
				break;
			case USED_PP:
				usedPp += chars;
				break;
			case AVAIL_PP:
				availPp += chars;
				break;
			case AVAIL_PP_E:
				availPpE += chars;
				break;
			case AVAIL_PREV_PP:
				availPrevPp += chars;
				break;
			case AVAIL_PREV_PP_E:
				availPrevPpE += chars;
				break;
			case AVAIL_CTP:
				availCtp += chars;
				break;
			case SPAN_INIT_MARGIN:
				spanInitMargin += chars;
				break;
			case SPAN_MAINT_MARGIN:
				spanMaintMargin += chars;
				break;
			// Record fields write into the holder created by the latest opening limit, cash or
			// product tag.
			case LIMIT_CODE:
				currentLimit.limitCode += chars;
				break;
			case LIMIT_VALUE:
				currentLimit.limitValue += chars;
				break;
			// ccy and rate belong to both cash and product records. The in-flags pick the target,
			// with cash checked first, and the text is dropped when neither flag is set.
			case CCY:
				if (inCash) {
					currentCash.ccy += chars;
				} else if (inProduct) {
					currentProduct.ccy += chars;
				}
				break;
			case RATE:
				if (inCash) {
					currentCash.rate += chars;
				} else if (inProduct) {
					currentProduct.rate += chars;
				}
				break;
			case AMT:
				currentCash.amt += chars;
				break;
			case AVAIL_AMT:
				currentCash.availAmt += chars;
				break;
			case UNCLEARED_AMT:
				currentCash.unclearedAmt += chars;
				break;
			case TODAY_TRADE_NET_AMT:
				currentCash.todayTradeNetAmt += chars;
				break;
			case EXCHANGE_CODE:
				currentProduct.exchangeCode += chars;
				break;
			case PRODUCT_CODE:
				currentProduct.productCode += chars;
				break;
			case PRODUCT_NAME:
				currentProduct.productName += chars;
				break;
			case QTY:
				currentProduct.qty += chars;
				break;
			case OS_SELL_QTY:
				currentProduct.osSellQty += chars;
				break;
			case AVAIL_QTY:
				currentProduct.availQty += chars;
				break;
			case UNCLEARED_QTY:
				currentProduct.unclearedQty += chars;
				break;
			case TODAY_TRADE_NET_QTY:
				currentProduct.todayTradeNetQty += chars;
				break;
			case AVG_COST:
				currentProduct.avgCost += chars;
				break;
			case LOAN_PERCENT:
				currentProduct.loanPercent += chars;
				break;
			default:
			}
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Only the three record tags act on close. The finished holder is added to its list and
		// its flag is cleared, so a later ccy or rate outside that record is not routed to it.
		ResponseTag item = (ResponseTag) elementHandlers.get(localName);
		if (item != null) {
			switch (item) {
			case LIMIT:
				limits.add(currentLimit);
				inLimit = false;
				break;
			case CASH:
				cashes.add(currentCash);
				inCash = false;
				break;
			case PRODUCT:
				products.add(currentProduct);
				inProduct = false;
				break;
			default:
			}
		}
	}

	/**
	 * Returns the list this object holds, not a copy, so a caller's changes show in it.
	 */
	public final ArrayList<Cash> getCashes() {
		return cashes;
	}

	public final ArrayList<Product> getProducts() {
		return products;
	}

	public final String getClientAccCode() {
		return clientAccCode;
	}

	public final String getTotalCash() {
		return totalCash;
	}

	public final String getTotalMktValue() {
		return totalMktValue;
	}

	public final String getTotalMarginValue() {
		return totalMarginValue;
	}

	public final String getUsedPp() {
		return usedPp;
	}

	public final String getAvailPp() {
		return availPp;
	}

	@Override
	public final String toString() {
		return "ClientPortfolioEnquiryResponse [clientAccCode="
				+ clientAccCode + ", accType=" + accType + ", totalCash="
				+ totalCash + ", totalAvailCash=" + totalAvailCash + ", totalUnclearedCash="
				+ totalUnclearedCash + ", totalMktValue=" + totalMktValue + ", totalMarginValue="
				+ totalMarginValue + ", totalPrevMktValue="
				+ totalPrevMktValue + ", totalPrevMarginValue=" + totalPrevMarginValue
				+ ", osBuy=" + osBuy + ", usedPp=" + usedPp + ", availPp="
				+ availPp + ", availPpE=" + availPpE + ", availPrevPp="
				+ availPrevPp + ", availPrevPpE=" + availPrevPpE
				+ ", spanInitMargin=" + spanInitMargin + ", spanMaintMargin="
				+ spanMaintMargin + "]";
	}

	/**
	 * Record fields are private, but the enclosing parser writes them directly from characters;
	 * outside code reads them only through the getters.
	 */
	public final class Cash {
		private String ccy = "";
		private String rate = "";
		private String amt = "";
		private String availAmt = "";
		private String unclearedAmt = "";
		private String todayTradeNetAmt = "";

		public final String getCcy() {
			return ccy;
		}

		public final String getAmt() {
			return amt;
		}

		public final String getAvailAmt() {
			return availAmt;
		}

		@Override
		public final String toString() {
			return "Cash [ccy=" + ccy + ", rate=" + rate + ", amt=" + amt + ", availAmt="
					+ availAmt + ", unclearedAmt=" + unclearedAmt
					+ ", todatTradeNetAmt=" + todayTradeNetAmt + "]";
		}
	}

	/**
	 * Filled from the child elements of a product element. CCY and RATE text reaches it only while
	 * inProduct is set and inCash is not.
	 */
	public final class Product {
		private String exchangeCode = "";
		private String productCode = "";
		private String productName = "";
		private String qty = "";
		private String osSellQty = "";
		private String availQty = "";
		private String unclearedQty = "";
		private String todayTradeNetQty = "";
		private String ccy = "";
		private String rate = "";
		private String avgCost = "";
		private String loanPercent = "";
		private String pl = "";

		public final String getExchangeCode() {
			return exchangeCode;
		}

		public final String getProductCode() {
			return productCode;
		}

		public final String getQty() {
			return qty;
		}

		@Override
		public final String toString() {
			return "Product [exchangeCode=" + exchangeCode
					+ ", productCode=" + productCode + ", productName="
					+ productName + ", qty=" + qty + ", osSellQty="
					+ osSellQty + ", availQty=" + availQty
					+ ", unclearedQty=" + unclearedQty + ", todayTradeNetQty="
					+ todayTradeNetQty + ", ccy=" + ccy + ", rate=" + rate
					+ ", avgCost=" + avgCost + ", loanPercent=" + loanPercent
					+ ", pl=" + pl + "]";
		}
	}

	/**
	 * Holds one limit element's code and value. It has no getters, so toString is its only method
	 * that exposes them.
	 */
	public final class Limit {
		private String limitCode = "";
		private String limitValue = "";

		@Override
		public final String toString() {
			return "Limit [limitCode=" + limitCode + ", limitValue="
					+ limitValue + "]";
		}
	}

	/**
	 * Each label is the XML local name the tag matches. NIL, with its empty label, marks text
	 * outside any known element and has no case in characters.
	 */
	private enum ResponseTag implements Labeled {
		NIL(""),
		MESSAGE("message"),
		LIMIT("limit"),
		CASH("cash"),
		PRODUCT("product"),
		CLIENT_ACC_CODE("client_acc_code"),
		ACC_TYPE("acc_type"),
		MAX_LOAN_LIMIT("max_loan_limit"),
		MAX_PP_LIMIT("max_pp_limit"),
		UNCLEARED_CASH("uncleared_cash"),
		UNCLEARED_CHEQUE("uncleared_cheque"),
		DEPOSIT_WITHDRAW("deposit_withdraw"),
		REF_PORTFOLIO("ref_portfolio"),
		MAX_FUND("max_fund"),
		TOTAL_CASH("total_cash"),
		TOTAL_AVAIL_CASH("total_avail_cash"),
		TOTAL_UNCLEARED_CASH("total_uncleared_cash"),
		TOTAL_MKT_VALUE("total_mkt_value"),
		TOTAL_MARGIN_VALUE("total_margin_value"),
		TOTAL_PREV_MKT_VALUE("total_prev_mkt_value"),
		TOTAL_PREV_MARGIN_VALUE("total_prev_margin_value"),
		OS_BUY("os_buy"),
		USED_PP("used_pp"),
		AVAIL_PP("avail_pp"),
		AVAIL_PP_E("avail_pp_e"),
		AVAIL_PREV_PP("avail_prev_pp"),
		AVAIL_PREV_PP_E("avail_prev_pp_e"),
		AVAIL_CTP("avail_ctp"),
		SPAN_INIT_MARGIN("span_init_margin"),
		SPAN_MAINT_MARGIN("span_maint_margin"),
		LIMIT_CODE("limit_code"),
		LIMIT_VALUE("limit_value"),
		CCY("ccy"),
		RATE("rate"),
		AMT("amt"),
		AVAIL_AMT("avail_amt"),
		UNCLEARED_AMT("uncleared_amt"),
		TODAY_TRADE_NET_AMT("today_trade_net_amt"),
		EXCHANGE_CODE("exchange_code"),
		PRODUCT_CODE("product_code"),
		PRODUCT_NAME("product_name"),
		QTY("qty"),
		OS_SELL_QTY("os_sell_qty"),
		AVAIL_QTY("avail_qty"),
		UNCLEARED_QTY("uncleared_qty"),
		TODAY_TRADE_NET_QTY("today_trade_net_qty"),
		AVG_COST("avg_cost"),
		LOAN_PERCENT("loan_percent"),
		PL("pl");

		private String label;

		private ResponseTag(String label) {
			this.label = label;
		}

		@Override
		public final String getLabel() {
			return label;
		}
	}
}
