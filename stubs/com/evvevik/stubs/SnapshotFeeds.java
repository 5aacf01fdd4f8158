// Stand-in for the quote XML feeds (feed.example, xml.datafeed.example, bmp-feed.example), the quote SSO (sso.example), the watchlist service (secure.service.example) and the quote screens' web pages (xml.quotes.example/mobile/1_0/...).
package com.evvevik.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer is built from the request (codes, types, language, broker, user, tgt) and the files in stubs/data:
 * stocks.csv, indices.csv, indexmembers.csv, worldindices.csv, forex.csv, metals.csv, sectors.csv, spreads.csv,
 * cbbc.csv, newsgroups.csv, quoteusers.csv, headlines.csv, ahpairs.csv. Prices move from prev_close by a step that changes every minute.
 * SSO tickets, quote counts and watchlists are kept in memory.
 * Element names of the quote/xml parsers are the PascalCase of the QuoteField constants (guess()); the SSO's come
 * from XmlTag.tagsByName when that class is loadable, else from the same PascalCase.
 */
public final class SnapshotFeeds {

	static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
	static final String XML = "text/xml; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";

	/** b:u -> {login time, login token a, tgt}. */
	static final Map<String, String[]> SESSIONS = new HashMap<>();
	/** b:u -> quotes served today. */
	static final Map<String, Integer> USED = new HashMap<>();
	/** b:u -> wid -> watchlist. */
	static final Map<String, TreeMap<Integer, Watchlist>> WATCHLISTS = new HashMap<>();

	private SnapshotFeeds() {
	}

	public static void install() {
		WebStandIn.addContext("/Xml/Secure/GetLiteQuote.ashx", SnapshotFeeds::liteQuote);
		WebStandIn.addContext("/Xml/Secure/GetBMPQuote.ashx", SnapshotFeeds::bmpQuote);
		WebStandIn.addContext("/Xml/Secure/GetStockName.ashx", SnapshotFeeds::stockName);
		WebStandIn.addContext("/Xml/Secure/GetDQB.ashx", SnapshotFeeds::dailyQuotaBalance);
		WebStandIn.addContext("/Xml/Secure/GetBMPTopRank.ashx", SnapshotFeeds::topRank);
		WebStandIn.addContext("/Xml/DataFeed/GetWorldIndex.ashx", SnapshotFeeds::worldIndex);
		WebStandIn.addContext("/Xml/DataFeed/GetForex.ashx", SnapshotFeeds::forex);
		WebStandIn.addContext("/Xml/DataFeed/GetMetal.ashx", SnapshotFeeds::metal);
		WebStandIn.addContext("/Xml/DataFeed/GetSpread.ashx", SnapshotFeeds::spread);
		WebStandIn.addContext("/Xml/NamingService/GetStockNameSearch.ashx", SnapshotFeeds::nameSearch);
		WebStandIn.addContext("/Xml/NamingService/GetSectorName.ashx", SnapshotFeeds::sectorNames);
		WebStandIn.addContext("/Xml/NamingService/GetLocalIndexName.ashx", SnapshotFeeds::localIndexNames);
		WebStandIn.addContext("/Xml/NamingService/GetTopRankSector.ashx", SnapshotFeeds::topRankSectors);
		WebStandIn.addContext("/XML/DataFeed/CBBCCalled.ashx", SnapshotFeeds::cbbcCalled);
		WebStandIn.addContext("/XML/DataFeed/CBBCUnderlyingOutstanding.ashx", SnapshotFeeds::cbbcUnderlying);
		WebStandIn.addContext("/XML/DataFeed/SectorRanking.ashx", SnapshotFeeds::sectorRanking);
		WebStandIn.addContext("/XML/DataFeed/SectorConsti.ashx", SnapshotFeeds::sectorConsti);
		WebStandIn.addContext("/SSO/Login.ashx", SnapshotFeeds::login);
		WebStandIn.addContext("/SSO/Ticket.ashx", SnapshotFeeds::ticket);
		WebStandIn.addContext("/SSO/Validate.ashx", SnapshotFeeds::validate);
		WebStandIn.addContext("/SSO/Logout.ashx", SnapshotFeeds::newsGroups);
		WebStandIn.addContext("/api/tc/Watchlist/GetWatchlist", SnapshotFeeds::watchlist);
		WebStandIn.addContext("/api/tc/Watchlist/UpdateWatchlist", SnapshotFeeds::watchlist);
		WebStandIn.addContext("/mobile/1_0/", SnapshotFeeds::page);
	}

	//=========================================================
	// Quotes (GetLiteQuote: d/xml/QuoteXmlHandler and quote/xml/AccountSession 100002; GetBMPQuote 100016; GetStockName 100020)
	//=========================================================

	static void liteQuote(HttpExchange ex) throws IOException {
		quotes(ex, false, true);
	}

	static void bmpQuote(HttpExchange ex) throws IOException {
		quotes(ex, true, true);
	}

	static void stockName(HttpExchange ex) throws IOException {
		quotes(ex, true, false);
	}

	/** One StockQuote per asked id ("00005.HK,HSI.HK"); lite answers use d/xml QuoteTag names, the others QuoteField names. */
	static void quotes(HttpExchange ex, boolean quoteField, boolean prices) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String lang = q.getOrDefault("lang", "tc");
		String user = q.getOrDefault("b", "") + ":" + q.getOrDefault("u", "");
		boolean bmp = ex.getRequestURI().getPath().contains("BMP");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>");
		String error = null;
		if (q.getOrDefault("id", "").isEmpty()) {
			error = "Missing id";
		} else if (!bmp && (q.getOrDefault("u", "").isEmpty() || q.getOrDefault("tgt", "").isEmpty())) {
			error = "Missing user or tgt";
		} else if (!bmp && !tgtOk(user, q.get("tgt"))) {
			error = "Invalid tgt";
		}
		if (error != null) {
			reply(ex, XML, sb.append(el(n(quoteField, "ERROR", "Error"), error)).append("</Root>"));
			return;
		}
		String[] ids = q.get("id").split(",");
		boolean realtime = "1".equals(q.get("realtime"));
		int free = Integer.parseInt(quoteUser(q.getOrDefault("u", ""))[2]);
		int used;
		synchronized (USED) {
			used = USED.getOrDefault(user, 0) + (realtime && prices ? ids.length : 0);
			USED.put(user, used);
		}
		String now = ZonedDateTime.now(HK).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
		if (prices) {
			sb.append(el(n(quoteField, "REALTIME", "Realtime"), realtime ? "1" : "0"));
			sb.append(el(n(quoteField, "CURRENT_USAGE", "CurrentUsage"), String.valueOf(realtime ? ids.length : 0)));
			sb.append(el(n(quoteField, "CURRENT_BALANCE", "CurrentBalance"), String.valueOf(Math.max(0, free - used))));
			sb.append(el(n(quoteField, "QUOTE_FREE_TODAY", "QuoteFreeToday"), String.valueOf(free)));
			sb.append(el(n(quoteField, "QUOTE_USED_TODAY", "QuoteUsedToday"), String.valueOf(used)));
			sb.append(el(n(quoteField, "HK_LAST_UPDATE", "HKLastUpdate"), now));
			if (bmp) {
				sb.append(el("DSBTradeHour", tradeHour(ZonedDateTime.now(HK)) ? "1" : "0"));
			}
		}
		for (String id : ids) {
			String code = id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
			String[] s = stock(code);
			boolean index = false;
			if (s == null) {
				s = index(code);
				index = s != null;
			}
			sb.append("<").append(n(quoteField, "STOCK_QUOTE", "StockQuote")).append(" Input=\"").append(esc(id)).append("\">");
			if (s == null) {
				sb.append(el(n(quoteField, "SYMBOL", "Symbol"), code)).append(el(n(quoteField, "DESP", "Desp"), "-"));
			} else {
				quoteFields(sb, quoteField, prices, s, index, lang, now);
			}
			sb.append("</").append(n(quoteField, "STOCK_QUOTE", "StockQuote")).append(">");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	static void quoteFields(StringBuilder sb, boolean qf, boolean prices, String[] s, boolean index, String lang, String now) {
		double prev = Double.parseDouble(s[4]);
		int lot = index ? 0 : Integer.parseInt(s[5]);
		String market = index ? ("2".equals(indexType(s[0])) ? "SH" : "HK") : s[7];
		sb.append(el(n(qf, "SYMBOL", "Symbol"), s[0]));
		// A lite index quote names the index by its code: page 206 (IndexRowsUpdater) finds its row by Desp.
		sb.append(el(n(qf, "DESP", "Desp"), index && !qf ? s[0] : name(s, lang)));
		sb.append(el(n(qf, "STOCK_TYPE", "StockType"), index ? "I" : "E"));
		if (!index) {
			sb.append(el(n(qf, "LOT_SIZE", "LotSize"), String.valueOf(lot)));
			sb.append(el(n(qf, "CURRENCY", "Currency"), s[6]));
		}
		sb.append(el(n(qf, "SUSPENSION", "Suspension"), "N"));
		if (!prices) {
			return;
		}
		Price p = new Price(s[0], prev, market);
		sb.append(el(n(qf, "SPREAD_TYPE", "SpreadType"), "HK".equals(market) ? "1" : "2"));
		sb.append(el(n(qf, "LAST_UPDATE", "LastUpdate"), now));
		sb.append(el(n(qf, "LAST", "Last"), fmt(p.last)));
		if (!index) {
			sb.append(el(n(qf, "BID", "Bid"), fmt(p.last - p.tick)));
			sb.append(el(n(qf, "ASK", "Ask"), fmt(p.last + p.tick)));
		}
		sb.append(el(n(qf, "PREV_CLOSE", "PrevClose"), fmt(prev)));
		sb.append(el(n(qf, "OPEN", "Open"), fmt(p.open)));
		sb.append(el(n(qf, "HIGH", "High"), fmt(p.high)));
		sb.append(el(n(qf, "LOW", "Low"), fmt(p.low)));
		sb.append(el(n(qf, "VOLUME", "Volume"), String.valueOf(p.volume)));
		sb.append(el(n(qf, "TURNOVER", "Turnover"), String.valueOf(p.turnover)));
		sb.append(el(n(qf, "CHANGE", "Change"), fmt(p.last - prev)));
		sb.append(el(n(qf, "PCT_CHANGE", "PctChange"), fmt(p.pct)));
		sb.append(el(n(qf, "AVG_PRICE", "AvgPrice"), fmt((p.high + p.low) / 2)));
		sb.append(el(n(qf, "MONTH_HIGH_1M", "MonthHigh1M"), fmt(prev * 1.08)));
		sb.append(el(n(qf, "MONTH_LOW_1M", "MonthLow1M"), fmt(prev * 0.93)));
		sb.append(el(n(qf, "WEEK_HIGH_52W", "WeekHigh52W"), fmt(prev * 1.25)));
		sb.append(el(n(qf, "WEEK_LOW_52W", "WeekLow52W"), fmt(prev * 0.78)));
		if ("SH".equals(market) || "SZ".equals(market)) {
			// An A-share's daily limits, 10% either side of the previous close, in the EPS (upper) and Yield (lower) fields.
			sb.append(el(n(qf, "EPS", "EPS"), fmt(round(prev * 1.1, p.tick))));
			sb.append(el(n(qf, "YIELD", "Yield"), fmt(round(prev * 0.9, p.tick))));
		}
	}

	/** The day's price of one code: prev close moved by up to +-3%, a new step each minute. */
	static final class Price {
		final double last, open, high, low, pct, tick;
		final long volume, turnover;

		Price(String code, double prev, String market) {
			long minute = System.currentTimeMillis() / 60000;
			int h = code.hashCode();
			tick = tick(market, prev);
			last = round(prev * (1 + (Math.floorMod(h * 31L + minute, 601) - 300) / 10000.0), tick);
			open = round(prev * (1 + (Math.floorMod(h, 201) - 100) / 10000.0), tick);
			high = round(Math.max(open, last) * 1.004, tick);
			low = round(Math.min(open, last) * 0.996, tick);
			pct = (last - prev) / prev * 100;
			volume = 1000L * (100 + Math.floorMod(h * 7L + minute, 5000));
			turnover = Math.round(volume * (high + low) / 2);
		}
	}

	/** The market's tick from spreads.csv; for other prices (indices, forex, metals) one by size. */
	static double tick(String market, double price) {
		for (String[] r : WebStandIn.csv("spreads.csv")) {
			if (r[0].equals(market) && price <= Double.parseDouble(r[2])) {
				return Double.parseDouble(r[3]);
			}
		}
		return price < 1 ? 0.0001 : price < 10 ? 0.001 : 0.01;
	}

	static double round(double v, double tick) {
		return Math.round(v / tick) * tick;
	}

	//=========================================================
	// Lists (DQB, BMP top rank, world index, forex, metal, spread)
	//=========================================================

	/** GetDQB (TargetRequest 100003, quote/xml/StockQuoteXmlHandler): the user's free quotes today and the quotes left. */
	static void dailyQuotaBalance(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String user = q.getOrDefault("b", "") + ":" + q.getOrDefault("u", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>");
		if (q.getOrDefault("u", "").isEmpty() || q.getOrDefault("tgt", "").isEmpty() || !tgtOk(user, q.get("tgt"))) {
			reply(ex, XML, sb.append(el(n("ERROR"), "Invalid tgt")).append("</Root>"));
			return;
		}
		int free = Integer.parseInt(quoteUser(q.get("u"))[2]);
		int used;
		synchronized (USED) {
			used = USED.getOrDefault(user, 0);
		}
		sb.append(el(n("QUOTE_FREE_TODAY"), String.valueOf(free))).append(el(n("CURRENT_BALANCE"), String.valueOf(Math.max(0, free - used))));
		reply(ex, XML, sb.append("</Root>"));
	}

	/** GetBMPTopRank (quote/xml/StockQuoteHandler, 100019): stocks ranked by type (gainer, loser, volume, turnover). */
	static void topRank(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String market = q.getOrDefault("market", "all");
		String type = q.getOrDefault("type", q.getOrDefault("category", "gainer")).toLowerCase();
		String lang = q.getOrDefault("lang", "tc");
		boolean bmp = ex.getRequestURI().getPath().contains("BMP");
		String user = q.getOrDefault("b", "") + ":" + q.getOrDefault("u", "");
		List<Object[]> rows = ranked(market, type);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>");
		sb.append(el(n("LAST_UPD"), now()));
		sb.append(el(n("REALTIME"), bmp || (!q.getOrDefault("tgt", "").isEmpty() && tgtOk(user, q.get("tgt"))) ? "1" : "0"));
		int rank = 0;
		for (Object[] r : rows) {
			String[] s = (String[]) r[0];
			Price p = (Price) r[1];
			sb.append("<").append(n("QUOTE")).append(">");
			sb.append(el(n("ID"), String.valueOf(++rank))).append(el(n("SYMBOL"), s[0])).append(el(n("DESP"), name(s, lang)));
			sb.append(el(n("LAST"), fmt(p.last))).append(el(n("CHANGE"), fmt(p.last - Double.parseDouble(s[4]))));
			sb.append(el(n("PCT_CHANGE"), fmt(p.pct))).append(el(n("BID"), fmt(p.last - p.tick))).append(el(n("ASK"), fmt(p.last + p.tick)));
			sb.append(el(n("VOLUME"), String.valueOf(p.volume))).append(el(n("TURNOVER"), String.valueOf(p.turnover)));
			sb.append("</").append(n("QUOTE")).append(">");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	/**
	 * Stocks of a market ("all", HK, SH, SZ) with their prices, sorted by type: gain / loss by the change, pgain / ploss
	 * (and gainer / loser) by the % change, volume, turnover, 52high / 52low by the last price over the 52-week high / low.
	 */
	static List<Object[]> ranked(String market, String type) {
		List<Object[]> rows = new ArrayList<>();
		for (String[] s : WebStandIn.csv("stocks.csv")) {
			if ("all".equalsIgnoreCase(market) || market.isEmpty() || s[7].equalsIgnoreCase(market)) {
				rows.add(new Object[] { s, new Price(s[0], Double.parseDouble(s[4]), s[7]) });
			}
		}
		Comparator<Object[]> c;
		if ("gain".equals(type) || "loss".equals(type)) {
			c = Comparator.comparingDouble(r -> ((Price) r[1]).last - Double.parseDouble(((String[]) r[0])[4]));
			c = "gain".equals(type) ? c.reversed() : c;
		} else if (type.startsWith("los") || "ploss".equals(type)) {
			c = Comparator.comparingDouble(r -> ((Price) r[1]).pct);
		} else if (type.startsWith("vol")) {
			c = Comparator.comparingLong(r -> -((Price) r[1]).volume);
		} else if (type.startsWith("turn")) {
			c = Comparator.comparingLong(r -> -((Price) r[1]).turnover);
		} else if ("52high".equals(type)) {
			c = Comparator.comparingDouble(r -> -((Price) r[1]).last / (Double.parseDouble(((String[]) r[0])[4]) * 1.25));
		} else if ("52low".equals(type)) {
			c = Comparator.comparingDouble(r -> ((Price) r[1]).last / (Double.parseDouble(((String[]) r[0])[4]) * 0.78));
		} else {
			c = Comparator.comparingDouble(r -> -((Price) r[1]).pct);
		}
		rows.sort(c);
		return rows;
	}

	/** GetWorldIndex: gui/snapshot/indices/xml/IndexXmlParser, streamer IndexXmlHandler and quote/xml/StockXmlParser (100004). */
	static void worldIndex(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>").append(el("LastUpd", now()));
		for (String[] r : WebStandIn.csv("worldindices.csv")) {
			double prev = Double.parseDouble(r[8]);
			Price p = new Price(r[0], prev, "WORLD");
			sb.append("<Index>").append(el("Symbol", r[0])).append(el("Desp", r[1])).append(el("ChiDesp", r[2])).append(el("CnDesp", r[3]))
					.append(el("JpDesp", r[1])).append(el("ShortDesp", r[4])).append(el("ChiShortDesp", r[5])).append(el("CnShortDesp", r[6]))
					.append(el("JpShortDesp", r[4])).append(el("Last", fmt(p.last))).append(el("Change", fmt(p.last - prev)))
					.append(el("PctChange", fmt(p.pct))).append(el("Open", fmt(p.open))).append(el("High", fmt(p.high)))
					.append(el("Low", fmt(p.low))).append(el("Volume", String.valueOf(p.volume))).append(el("Region", r[7])).append("</Index>");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	/** GetForex: streamer fx QuoteParser (currency=X picks one block) and quote/xml/QuoteXmlHandler (100006, all blocks). */
	static void forex(HttpExchange ex) throws IOException {
		String only = WebStandIn.query(ex).getOrDefault("currency", "").toUpperCase();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>").append(feedTimes());
		String open = null;
		for (String[] r : WebStandIn.csv("forex.csv")) {
			if (!only.isEmpty() && !only.equals(r[0])) {
				continue;
			}
			if (!r[0].equals(open)) {
				if (open != null) {
					sb.append("</Currency>");
				}
				open = r[0];
				sb.append("<Currency>").append(el("Code", r[0]));
			}
			sb.append("<Forex>").append(bidAsk(r[1], r[2], r[3], r[4], Double.parseDouble(r[5]), 0.0001)).append("</Forex>");
		}
		if (open != null) {
			sb.append("</Currency>");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	/** GetMetal: quote/xml/QuoteXmlHandler3 (100013). */
	static void metal(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(n("ROOT")).append(">").append(feedTimes());
		for (String[] r : WebStandIn.csv("metals.csv")) {
			sb.append("<").append(n("METAL")).append(">").append(bidAsk(r[0], r[1], r[2], r[3], Double.parseDouble(r[4]), 0.01))
					.append("</").append(n("METAL")).append(">");
		}
		reply(ex, XML, sb.append("</").append(n("ROOT")).append(">"));
	}

	/** HKEX trading hours: weekdays 09:30-12:00 and 13:00-16:00 Hong Kong time. */
	static boolean tradeHour(ZonedDateTime t) {
		int minute = t.getHour() * 60 + t.getMinute();
		// Only the weekday and the clock are checked here, so a Hong Kong public holiday that
		// falls on a weekday counts as trading time, although HKEX does not trade that day and
		// closes at noon on its half-day sessions.
		return t.getDayOfWeek().getValue() <= 5
				&& (minute >= 9 * 60 + 30 && minute < 12 * 60 || minute >= 13 * 60 && minute < 16 * 60);
	}

	static String feedTimes() {
		ZonedDateTime t = ZonedDateTime.now(HK);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
		return el(n("LAST_UPD"), t.format(f)) + el(n("FEED_HKT"), t.format(f))
				+ el(n("FEED_GMT"), t.withZoneSameInstant(ZoneId.of("GMT")).format(f))
				+ el(n("FEED_EST"), t.withZoneSameInstant(ZoneId.of("America/New_York")).format(f));
	}

	static String bidAsk(String symbol, String en, String tc, String sc, double prev, double tick) {
		Price p = new Price(symbol, prev, "FX");
		double bid = round(p.last, tick), ask = round(p.last + tick * 5, tick);
		return el(n("SYMBOL"), symbol) + el(n("DESP"), en) + el(n("CHI_DESP"), tc) + el(n("CN_DESP"), sc) + el(n("JP_DESP"), en)
				+ el(n("BID"), fmt(bid)) + el(n("ASK"), fmt(ask)) + el(n("PREV_CLOSE"), fmt(prev))
				+ el(n("BID_HIGH"), fmt(Math.max(bid, p.high))) + el(n("BID_LOW"), fmt(Math.min(bid, p.low)))
				+ el(n("ASK_HIGH"), fmt(Math.max(ask, p.high + tick * 5))) + el(n("ASK_LOW"), fmt(Math.min(ask, p.low + tick * 5)));
	}

	/** GetSpread?market=HK|SH: d/xml/MarketDataHandler (exact names, no whitespace) and quote/xml/QuoteFeedHandler (100008/100022). */
	static void spread(HttpExchange ex) throws IOException {
		String market = WebStandIn.query(ex).getOrDefault("market", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>");
		String open = null;
		for (String[] r : WebStandIn.csv("spreads.csv")) {
			if (!market.isEmpty() && !"null".equals(market) && !r[0].equalsIgnoreCase(market)) {
				continue;
			}
			if (!r[1].equals(open)) {
				if (open != null) {
					sb.append("</Type>");
				}
				open = r[1];
				sb.append("<Type>").append(el("ID", r[1]));
			}
			sb.append("<Row>").append(el("Price", r[2])).append(el("Spread", r[3])).append("</Row>");
		}
		if (open != null) {
			sb.append("</Type>");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	//=========================================================
	// Names (stock search, sectors, local indices, top-rank sectors)
	//=========================================================

	/** GetStockNameSearch: quote/xml/FieldMapXmlHandler (100009); the key matches code or any name. */
	static void nameSearch(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String key = "";
		for (String k : new String[] { "key", "keyword", "search", "name", "q", "code", "s" }) {
			key = q.getOrDefault(k, key);
		}
		String lang = q.getOrDefault("lang", "tc");
		StringBuilder rows = new StringBuilder();
		int total = 0;
		for (String[] s : WebStandIn.csv("stocks.csv")) {
			String k = key.toUpperCase();
			if (s[0].contains(k) || s[1].contains(k) || s[2].contains(key) || s[3].contains(key)) {
				total++;
				rows.append("<").append(n("QUOTE")).append(">").append(el(n("SYMBOL"), s[0])).append(el(n("DESP"), name(s, lang)))
						.append("</").append(n("QUOTE")).append(">");
			}
		}
		reply(ex, XML, new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>").append(el(n("SEARCH_KEY"), key))
				.append(el(n("TOTAL_STOCK"), String.valueOf(total))).append(rows).append("</Root>"));
	}

	/** GetSectorName?lang=: streamer SectorXmlHandler and quote/xml/QuoteXmlHandler5 (100017). */
	static void sectorNames(HttpExchange ex) throws IOException {
		String lang = WebStandIn.query(ex).getOrDefault("lang", "tc");
		List<String[]> sectors = WebStandIn.csv("sectors.csv");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><R>").append(el("TotalSector", String.valueOf(sectors.size())));
		for (String[] r : sectors) {
			sb.append("<S>").append(el("C", r[0])).append(el("D", name(r, lang))).append("</S>");
		}
		reply(ex, XML, sb.append("</R>"));
	}

	/** GetLocalIndexName?lang=: d/xml/IndexXmlHandler (exact names) and quote/xml/StockXmlHandler (100007). */
	static void localIndexNames(HttpExchange ex) throws IOException {
		String lang = WebStandIn.query(ex).getOrDefault("lang", "tc");
		List<String[]> indices = WebStandIn.csv("indices.csv");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>").append(el("TotalSector", String.valueOf(indices.size())));
		int id = 0;
		for (String[] r : indices) {
			String type = indexType(r[0]);
			sb.append("<Index>").append(el("ID", String.valueOf(++id))).append(el("Symbol", r[0])).append(el("Desp", name(r, lang)))
					.append(el("Type", type == null ? "1" : type)).append(el("Consti", members(r[0]).isEmpty() ? "0" : "1")).append("</Index>");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	/** GetTopRankSector?market=: quote/xml/StockListParser (MarketInfoRequest 100021). */
	static void topRankSectors(HttpExchange ex) throws IOException {
		String market = WebStandIn.query(ex).getOrDefault("market", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>");
		for (String[] r : WebStandIn.csv("sectors.csv")) {
			boolean inMarket = market.isEmpty() || "null".equals(market) || "all".equalsIgnoreCase(market);
			for (String code : r[4].split(" ")) {
				String[] s = stock(code);
				inMarket |= s != null && s[7].equalsIgnoreCase(market);
			}
			if (!inMarket) {
				continue;
			}
			sb.append("<").append(n("SECTOR")).append(">").append(el(n("SECTOR_CODE"), r[0])).append(el(n("SECTOR_ID"), "S" + r[0]))
					.append(el(n("IS_CCOG"), r[4].split(" ").length > 1 ? "1" : "0")).append(el(n("DESP"), r[1]))
					.append(el(n("CHI_DESP"), r[2])).append(el(n("CN_DESP"), r[3])).append(el(n("JP_DESP"), r[1]))
					.append("</").append(n("SECTOR")).append(">");
		}
		reply(ex, XML, sb.append("</Root>"));
	}

	//=========================================================
	// CBBC and sectors with paging (page, pagesize; PAGE, PAGE_SIZE, TOTAL_RECORD)
	//=========================================================

	/** CBBCCalled: quote/xml/StockQuoteParser (100012); a CBBC is called once its underlying has reached the call level. */
	static void cbbcCalled(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String lang = q.getOrDefault("lang", "tc");
		List<String> rows = new ArrayList<>();
		for (String[] c : WebStandIn.csv("cbbc.csv")) {
			String[] u = underlying(c[4]);
			if (u == null) {
				continue;
			}
			double price = new Price(u[0], Double.parseDouble(u[4]), "HK").last, level = Double.parseDouble(c[7]);
			boolean called = "C".equals(c[5]) ? price <= level : price >= level;
			if (called) {
				rows.add(el(n("SYMBOL"), c[0]) + el(n("DESP"), name(c, lang)) + el(n("LAST"), "0") + el(n("CALL_OR_PUT"), c[5])
						+ el(n("STRIKE"), c[6]) + el(n("CALL_LEVEL"), c[7]) + el(n("UNDERLYING_SYMBOL"), u[0])
						+ el(n("UNDERLYING_DESP"), name(u, lang)) + el(n("UNDERLYING_PRICE"), fmt(price)));
			}
		}
		reply(ex, XML, paged(q, "CBBC", rows));
	}

	/** CBBCUnderlyingOutstanding: quote/xml/QuoteXmlParser (100005); bull (CALL) and bear (PUT) units still outstanding. */
	static void cbbcUnderlying(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String lang = q.getOrDefault("lang", "tc");
		Map<String, long[]> units = new LinkedHashMap<>();
		for (String[] c : WebStandIn.csv("cbbc.csv")) {
			String[] u = underlying(c[4]);
			if (u == null) {
				continue;
			}
			double price = new Price(u[0], Double.parseDouble(u[4]), "HK").last, level = Double.parseDouble(c[7]);
			boolean called = "C".equals(c[5]) ? price <= level : price >= level;
			long[] a = units.computeIfAbsent(c[4], k -> new long[4]);
			long n = Long.parseLong(c[8]);
			a["C".equals(c[5]) ? 2 : 3] += n;
			if (!called) {
				a["C".equals(c[5]) ? 0 : 1] += n;
			}
		}
		List<String> rows = new ArrayList<>();
		for (Map.Entry<String, long[]> e : units.entrySet()) {
			long[] a = e.getValue();
			rows.add(el(n("SYMBOL"), e.getKey()) + el(n("DESP"), name(underlying(e.getKey()), lang)) + el(n("CALL"), String.valueOf(a[0]))
					+ el(n("PUT"), String.valueOf(a[1])) + el(n("PREVIOUS_CALL"), String.valueOf(a[2])) + el(n("PREVIOUS_PUT"), String.valueOf(a[3])));
		}
		reply(ex, XML, paged(q, "UNDERLYING", rows));
	}

	/** SectorRanking: quote/xml/QuoteXmlHandler6; sectors by average change of their stocks. */
	static void sectorRanking(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String lang = q.getOrDefault("lang", "tc");
		List<Object[]> sectors = new ArrayList<>();
		for (String[] r : WebStandIn.csv("sectors.csv")) {
			int up = 0, down = 0, even = 0;
			double sum = 0;
			String[] codes = r[4].split(" ");
			for (String code : codes) {
				String[] s = stock(code);
				Price p = new Price(code, Double.parseDouble(s[4]), s[7]);
				sum += p.pct;
				up += p.pct > 0.0001 ? 1 : 0;
				down += p.pct < -0.0001 ? 1 : 0;
				even += Math.abs(p.pct) <= 0.0001 ? 1 : 0;
			}
			sectors.add(new Object[] { r, sum / codes.length, new int[] { up, down, even } });
		}
		sectors.sort(Comparator.comparingDouble(o -> -(Double) o[1]));
		List<String> rows = new ArrayList<>();
		for (Object[] o : sectors) {
			String[] r = (String[]) o[0];
			int[] c = (int[]) o[2];
			rows.add(el(n("SECTOR_CODE"), r[0]) + el(n("DESP"), name(r, lang)) + el(n("PCT_CHANGE"), fmt((Double) o[1]))
					+ el(n("UP"), String.valueOf(c[0])) + el(n("DOWN"), String.valueOf(c[1])) + el(n("EVEN"), String.valueOf(c[2])));
		}
		reply(ex, XML, paged(q, "SECTOR", rows));
	}

	/** SectorConsti?sector=: quote/xml/QuoteXmlHandler4 (100015). */
	static void sectorConsti(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String lang = q.getOrDefault("lang", "tc");
		String sector = q.getOrDefault("sector", q.getOrDefault("code", ""));
		List<String> rows = new ArrayList<>();
		for (String[] r : WebStandIn.csv("sectors.csv")) {
			if (!r[0].equals(sector)) {
				continue;
			}
			for (String code : r[4].split(" ")) {
				String[] s = stock(code);
				Price p = new Price(code, Double.parseDouble(s[4]), s[7]);
				rows.add(el(n("SYMBOL"), code) + el(n("DESP"), name(s, lang)) + el(n("LAST"), fmt(p.last))
						+ el(n("CHANGE"), fmt(p.last - Double.parseDouble(s[4]))) + el(n("PCT_CHANGE"), fmt(p.pct)));
			}
		}
		reply(ex, XML, paged(q, "QUOTE", rows));
	}

	/** One page of rows, each wrapped in the element of constant item, after LAST_UPDATE and the paging counts. */
	static StringBuilder paged(Map<String, String> q, String item, List<String> rows) {
		int page = Math.max(1, intOr(q.get("page"), 1));
		int size = Math.max(1, intOr(q.getOrDefault("pagesize", q.get("page_size")), 20));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(n("ROOT")).append(">");
		sb.append(el(n("LAST_UPDATE"), now())).append(el(n("PAGE"), String.valueOf(page))).append(el(n("PAGE_SIZE"), String.valueOf(size)))
				.append(el(n("TOTAL_RECORD"), String.valueOf(rows.size())));
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			sb.append("<").append(n(item)).append(">").append(rows.get(i)).append("</").append(n(item)).append(">");
		}
		return sb.append("</").append(n("ROOT")).append(">");
	}

	//=========================================================
	// Quote SSO (request/LoginRequest 110002, TicketRequest 110102, ValidateRequest 110104, LogoutRequest 110202)
	//=========================================================

	/** TokenResponseParser: Token carries time + quote password + broker + user, as f/manager/SessionManager unpacks it. */
	static void login(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String b = q.getOrDefault("b", ""), u = q.getOrDefault("u", ""), a = q.getOrDefault("a", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(t("ROOT")).append(">");
		if (u.isEmpty() || a.isEmpty() || b.isEmpty()) {
			sb.append(el(t("AUTHENTICATE"), "0")).append(el(t("ERROR"), "1"));
		} else {
			String time = String.valueOf(System.currentTimeMillis());
			synchronized (SESSIONS) {
				SESSIONS.put(b + ":" + u, new String[] { time, a, null });
			}
			sb.append(el(t("AUTHENTICATE"), "1")).append(el(t("BROKER"), b)).append(el(t("USER"), u))
					.append(el(t("TOKEN"), encrypt(time + quoteUser(u)[1] + b + u))).append(el(t("TIMEMILLIS"), time));
		}
		reply(ex, XML, sb.append("</").append(t("ROOT")).append(">"));
	}

	/** AuthInfoParser: a must be the login's a and et the login's time; the answer carries the TGT and the user's modules. */
	static void ticket(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String b = q.getOrDefault("b", ""), u = q.getOrDefault("u", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(t("ROOT")).append(">");
		String tgt = null;
		synchronized (SESSIONS) {
			String[] s = SESSIONS.get(b + ":" + u);
			if (s != null && s[0].equals(q.get("et")) && s[1].equals(q.get("a")) && !q.getOrDefault("ep", "").isEmpty()) {
				tgt = "TGT-" + Integer.toHexString((b + u + s[0]).hashCode()) + "-" + Long.toHexString(System.nanoTime());
				s[2] = tgt;
			}
		}
		if (tgt == null) {
			sb.append(el(t("AUTHENTICATE"), "0")).append(el(t("ERROR"), "200401"));
		} else {
			sb.append(el(t("AUTHENTICATE"), "1")).append(el(t("BROKER"), b)).append(el(t("USER"), u)).append(el(t("TGT"), tgt))
					.append(el(t("MODULE"), quoteUser(u)[3].trim().replace(" ", ":;"))).append(el(t("IP"), ex.getRemoteAddress().getAddress().getHostAddress()));
		}
		reply(ex, XML, sb.append("</").append(t("ROOT")).append(">"));
	}

	/** ValidateRequest (the app does not parse the answer; ResultParser's Success is given). */
	static void validate(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String user = q.getOrDefault("b", "") + ":" + q.getOrDefault("u", "");
		boolean ok = !q.getOrDefault("tgt", "").isEmpty() && tgtOk(user, q.get("tgt"));
		reply(ex, XML, new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(t("ROOT")).append(">")
				.append(el(t("SUCCESS"), ok ? "1" : "0")).append("</").append(t("ROOT")).append(">"));
	}

	/** logoutUrl (LogoutRequest 110202) is parsed by GroupListHandler: the news sources and groups of newsgroups.csv. */
	static void newsGroups(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(t("ROOT")).append(">");
		String open = null;
		for (String[] r : WebStandIn.csv("newsgroups.csv")) {
			if (!r[0].equals(open)) {
				if (open != null) {
					sb.append("</").append(t("GROUP_LIST")).append("></").append(t("SOURCE")).append(">");
				}
				open = r[0];
				sb.append("<").append(t("SOURCE")).append(">").append(el(t("ID"), r[0])).append(el(t("DESP"), r[1])).append(el(t("CHI_DESP"), r[2]))
						.append(el(t("CN_DESP"), r[3])).append(el(t("JP_DESP"), r[1])).append("<").append(t("GROUP_LIST")).append(">");
			}
			sb.append("<").append(t("GROUP")).append(">").append(el(t("ID"), r[4])).append(el(t("DESP"), r[5])).append(el(t("CHI_DESP"), r[6]))
					.append(el(t("CN_DESP"), r[7])).append(el(t("JP_DESP"), r[5])).append(el(t("SHOW_EN"), "1")).append(el(t("SHOW_CHI"), "1"))
					.append(el(t("SHOW_CN"), "1")).append(el(t("SHOW_JP"), "0")).append("</").append(t("GROUP")).append(">");
		}
		if (open != null) {
			sb.append("</").append(t("GROUP_LIST")).append("></").append(t("SOURCE")).append(">");
		}
		reply(ex, XML, sb.append("</").append(t("ROOT")).append(">"));
	}

	/** The app's own com.evvevik.crypto.AesDecryptor.encrypt(String) when it has one, else Base64 of UTF-8. */
	static String encrypt(String plain) {
		try {
			Object r = Class.forName("com.evvevik.crypto.AesDecryptor").getMethod("encrypt", String.class).invoke(null, plain);
			return String.valueOf(r);
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A tgt is refused only when this stand-in issued another one to that user. */
	static boolean tgtOk(String user, String tgt) {
		synchronized (SESSIONS) {
			String[] s = SESSIONS.get(user);
			return s == null || s[2] == null || s[2].equals(tgt);
		}
	}

	/** {user, quote password, free quotes a day, modules} from quoteusers.csv; the '*' row for anyone else. */
	static String[] quoteUser(String user) {
		String[] any = { user, "quote", "500", "" };
		for (String[] r : WebStandIn.csv("quoteusers.csv")) {
			if (r[0].equals(user)) {
				return r;
			}
			if ("*".equals(r[0])) {
				any = r;
			}
		}
		return any;
	}

	//=========================================================
	// Watchlist service (watchlist/WatchlistFetcher POSTs, h/request/*, h/parser/*)
	//=========================================================

	static final class Watchlist {
		String name;
		/** rid -> {C, BP, BV}. */
		final Map<Integer, String[]> stocks = new LinkedHashMap<>();
	}

	static final Pattern S = Pattern.compile("<S rid=\"(-?\\d+)\">\\s*<C>(.*?)</C>\\s*<BP>(.*?)</BP>\\s*<BV>(.*?)</BV>\\s*</S>", Pattern.DOTALL);

	/** Body: R/AUTH(A,B,U,TGT)/RQT/WN/W(A=G|A|E|D, WID, D, SN, S*). RES 0 ok, 1 no user or bad tgt, 2 unknown watchlist, 3 bad request. */
	static void watchlist(HttpExchange ex) throws IOException {
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// the app appends a second <R> when it builds one request twice: the last one counts
		body = body.contains("<R>") ? body.substring(body.lastIndexOf("<R>")) : body;
		String auth = find(body, "AUTH"), w = find(body, "W");
		String user = find(auth, "B") + ":" + find(auth, "U");
		String action = find(w, "A"), widText = find(w, "WID");
		int res = 0;
		List<Map.Entry<Integer, Watchlist>> out = new ArrayList<>();
		boolean detail = false;
		if (find(auth, "U").isEmpty() || find(auth, "TGT").isEmpty() || !tgtOk(user, find(auth, "TGT"))) {
			res = 1;
		} else {
			synchronized (WATCHLISTS) {
				TreeMap<Integer, Watchlist> lists = WATCHLISTS.computeIfAbsent(user, k -> new TreeMap<>());
				Integer wid = widText.matches("-?\\d+") ? Integer.valueOf(widText) : null;
				if ("G".equals(action) && wid == null) {
					out.addAll(lists.entrySet());
				} else if ("A".equals(action)) {
					wid = lists.isEmpty() ? 1 : lists.lastKey() + 1;
					Watchlist l = new Watchlist();
					fill(l, w);
					lists.put(wid, l);
					out.add(Map.entry(wid, l));
					detail = true;
				} else if (wid == null || !lists.containsKey(wid)) {
					res = "GED".contains(action) && !action.isEmpty() ? 2 : 3;
				} else if ("G".equals(action)) {
					out.add(Map.entry(wid, lists.get(wid)));
					detail = true;
				} else if ("E".equals(action)) {
					fill(lists.get(wid), w);
					out.add(Map.entry(wid, lists.get(wid)));
					detail = true;
				} else {
					lists.remove(wid);
				}
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><R><RES>").append(res).append("</RES>");
		if (res == 0 && !"D".equals(action)) {
			sb.append("<WN>").append(out.size()).append("</WN>");
			for (Map.Entry<Integer, Watchlist> e : out) {
				Watchlist l = e.getValue();
				sb.append("<W wid=\"").append(e.getKey()).append("\"><D><![CDATA[").append(l.name.replace("]]>", "]]]]><![CDATA[>")).append("]]></D>");
				sb.append("<SN>").append(l.stocks.size()).append("</SN>");
				if (detail) {
					for (Map.Entry<Integer, String[]> s : l.stocks.entrySet()) {
						String[] v = s.getValue();
						sb.append("<S rid=\"").append(s.getKey()).append("\"><C>").append(esc(v[0])).append("</C><BP>").append(esc(v[1]))
								.append("</BP><BV>").append(esc(v[2])).append("</BV></S>");
					}
				}
				sb.append("</W>");
			}
		}
		reply(ex, XML, sb.append("</R>"));
	}

	static void fill(Watchlist l, String w) {
		String d = find(w, "D").replace("]]><![CDATA[", "");
		if (d.startsWith("<![CDATA[") && d.endsWith("]]>")) {
			d = d.substring(9, d.length() - 3);
		}
		l.name = d;
		l.stocks.clear();
		Matcher m = S.matcher(w);
		while (m.find()) {
			l.stocks.put(Integer.valueOf(m.group(1)), new String[] { m.group(2), m.group(3), m.group(4) });
		}
	}

	/** Text of the first <tag>...</tag> (non-nested) in xml; "" when absent or empty (<tag/>). */
	static String find(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	//=========================================================
	// Web pages: baseUrl + pathPrefix + "/" + lang + "/Fundamental/<Section>?", "/Quote/IndexConsti|TopRank|SectorSearch|AHShares?", "/News/List?" (and the Article pages it links),
	// "/AShares/Quote|TopRank|SHIndices|NewsList?" (url/UrlBuilder)
	//=========================================================

	static void page(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>(WebStandIn.query(ex));
		// the Fundamental page's first URL has no '?' ("Fundamental/stock_id=5&b=..."): read the last segment as a query
		String last = path.substring(path.lastIndexOf('/') + 1);
		if (last.contains("=")) {
			for (String pair : last.split("&")) {
				String[] kv = pair.split("=", 2);
				q.putIfAbsent(kv[0], kv.length > 1 ? kv[1] : "");
			}
			path = path.substring(0, path.lastIndexOf('/') + 1);
		}
		String[] seg = path.replaceFirst("^/mobile/1_0/", "").split("/");
		String lang = seg.length > 1 ? seg[1] : "en";
		String area = seg.length > 2 ? seg[2] : "";
		String name = seg.length > 3 ? seg[3] : "";
		StringBuilder body = new StringBuilder();
		String user = q.getOrDefault("b", "") + ":" + q.getOrDefault("u", "");
		if (q.getOrDefault("b", "").isEmpty() || q.getOrDefault("u", "").isEmpty() || !tgtOk(user, q.getOrDefault("tgt", ""))) {
			body.append("<p>Session expired.</p><p><a href=\"javascript:Android.relogin()\">Log in again</a></p>");
		} else if ("Fundamental".equals(area)) {
			fundamental(body, name.isEmpty() ? "MarketData" : name, q.getOrDefault("stock_id", ""), lang);
		} else if ("Quote".equals(area) && "IndexConsti".equals(name)) {
			String index = q.getOrDefault("index", "");
			List<String[]> rows = new ArrayList<>();
			for (String code : members(index)) {
				rows.add(stock(code));
			}
			String[] i = index(index);
			stockTable(body, (i == null ? index : name(i, lang)) + " constituents", rows, lang, 5);
		} else if ("Quote".equals(area) && "TopRank".equals(name)) {
			String sector = q.getOrDefault("sector", ""), category = q.getOrDefault("category", "");
			List<Object[]> rows = new ArrayList<>();
			for (Object[] r : ranked("HK", category.toLowerCase())) {
				if (inRankSector(((String[]) r[0])[0], sector)) {
					rows.add(r);
				}
			}
			rankTable(body, "Top rank: " + RANK_SECTORS.getOrDefault(sector, sector) + ", " + category, category.toLowerCase(), rows, lang);
		} else if ("Quote".equals(area) && "SectorSearch".equals(name)) {
			List<String[]> rows = new ArrayList<>();
			String title = "Sector";
			for (String[] r : WebStandIn.csv("sectors.csv")) {
				if (r[0].equals(q.getOrDefault("sector", ""))) {
					title = name(r, lang);
					for (String code : r[4].split(" ")) {
						rows.add(stock(code));
					}
				}
			}
			stockTable(body, title, rows, lang, 10);
		} else if ("Quote".equals(area) && "AHShares".equals(name)) {
			ahShares(body, lang);
		} else if ("News".equals(area) && "Article".equals(name)) {
			article(body, q.getOrDefault("id", ""), lang);
		} else if ("News".equals(area)) {
			news(body, q, lang);
		} else if ("AShares".equals(area)) {
			aShares(body, name, q, lang);
		} else {
			body.append("<p>No data</p>");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(area + " " + name) + "</title><style>body{background:#fff;color:#000}</style><script>function showAll(){var r=document.querySelectorAll('tr.more');"
				+ "for(var i=0;i<r.length;i++){r[i].style.display='';}}function pick(c){if(window.Android){Android.setStockCodeFromWeb(c);}}</script>"
				+ "</head><body>" + body + "<p><a href=\"javascript:Android.showDisclaimer()\">Disclaimer</a></p></body></html>";
		reply(ex, HTML, new StringBuilder(html));
	}

	/**
	 * The A-share pages (url/UrlBuilder): Quote?id=600519.SH (000001 as 1.SH) with bid and ask links that call Android.copyBidFromWeb /
	 * copyAskFromWeb(code, price, volume); TopRank?sector=&category=GAIN|LOSS|PGAIN|PLOSS|VOLUME|TURNOVER (the Shanghai stocks
	 * of the sector); SHIndices; NewsList (no bridge on that page, so no links).
	 */
	static void aShares(StringBuilder body, String name, Map<String, String> q, String lang) {
		if ("Quote".equals(name)) {
			// the app sends the code as a number with ".SH": 000001 comes as 1.SH
			String id = q.getOrDefault("id", ""), code = id.replaceFirst("\\..*", "");
			String[] s = code.matches("\\d{1,6}") ? stock(String.format("%06d", Integer.parseInt(code))) : null;
			if (s == null || !"SH".equals(s[7]) && !"SZ".equals(s[7])) {
				body.append("<p>No data for ").append(esc(id)).append("</p>");
				return;
			}
			Price p = new Price(s[0], Double.parseDouble(s[4]), s[7]);
			String bid = fmt(p.last - p.tick), ask = fmt(p.last + p.tick);
			body.append("<h3>").append(esc(s[0] + " " + name(s, lang))).append("</h3><table>");
			row(body, "Last", fmt(p.last));
			row(body, "Change %", fmt(p.pct));
			row(body, "Volume", String.valueOf(p.volume));
			body.append("<tr><td>Bid</td><td><a href=\"javascript:Android.copyBidFromWeb('").append(id).append("','").append(bid)
					.append("','").append(s[5]).append("')\">").append(bid).append("</a></td></tr>");
			body.append("<tr><td>Ask</td><td><a href=\"javascript:Android.copyAskFromWeb('").append(id).append("','").append(ask)
					.append("','").append(s[5]).append("')\">").append(ask).append("</a></td></tr></table>");
		} else if ("TopRank".equals(name)) {
			String category = q.getOrDefault("category", "GAIN");
			List<String> members = new ArrayList<>();
			for (String[] r : WebStandIn.csv("sectors.csv")) {
				if (r[0].equals(q.getOrDefault("sector", ""))) {
					members.addAll(Arrays.asList(r[4].split(" ")));
				}
			}
			List<String[]> rows = new ArrayList<>();
			for (Object[] r : ranked("SH", category.toLowerCase())) {
				if (members.contains(((String[]) r[0])[0])) {
					rows.add((String[]) r[0]);
				}
			}
			stockTable(body, "Top rank: " + category, rows, lang, 10);
		} else if ("SHIndices".equals(name)) {
			body.append("<table>");
			for (String[] i : WebStandIn.csv("indices.csv")) {
				if (i[0].startsWith("SS")) {
					Price p = new Price(i[0], Double.parseDouble(i[4]), "INDEX");
					row(body, name(i, lang), fmt(p.last) + " (" + fmt(p.pct) + "%)");
				}
			}
			body.append("</table>");
		} else if ("NewsList".equals(name)) {
			body.append("<h3>Shanghai</h3><ul>");
			String today = ZonedDateTime.now(HK).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
			for (String[] s : WebStandIn.csv("stocks.csv")) {
				if ("SH".equals(s[7])) {
					Price p = new Price(s[0], Double.parseDouble(s[4]), s[7]);
					body.append("<li>").append(today).append(" ").append(esc(s[0] + " " + name(s, lang))).append(p.pct >= 0 ? " up " : " down ")
							.append(fmt(Math.abs(p.pct))).append("%</li>");
				}
			}
			body.append("</ul>");
		} else {
			body.append("<p>No data</p>");
		}
	}

	static void fundamental(StringBuilder body, String section, String stockId, String lang) {
		String code = stockId.matches("\\d{1,5}") ? String.format("%05d", Integer.parseInt(stockId)) : stockId;
		String[] s = stock(code);
		if (s == null) {
			body.append("<p>No data for ").append(esc(stockId)).append("</p>");
			return;
		}
		double prev = Double.parseDouble(s[4]);
		Price p = new Price(s[0], prev, s[7]);
		body.append("<h3>").append(esc(s[0] + " " + name(s, lang))).append("</h3><h4>").append(esc(section)).append("</h4><table>");
		row(body, "Last", fmt(p.last));
		row(body, "Change", fmt(p.last - prev) + " (" + fmt(p.pct) + "%)");
		row(body, "Previous close", fmt(prev));
		row(body, "Lot size", s[5]);
		row(body, "Currency", s[6]);
		row(body, "Market", s[7]);
		int h = Math.floorMod(s[0].hashCode(), 1000);
		if ("Dividend".equals(section) || "FinRatio".equals(section)) {
			row(body, "Dividend per share", fmt(prev * (1 + h % 5) / 100));
			row(body, "Yield (%)", fmt(1.0 + h % 5));
			row(body, "P/E", fmt(8 + h % 20));
		} else if ("BalSheet".equals(section) || "ProfitLoss".equals(section)) {
			row(body, "Revenue (million)", String.valueOf(1000 + h * 37));
			row(body, "Net profit (million)", String.valueOf(100 + h * 5));
		} else {
			row(body, "Market capitalisation (million)", String.valueOf(Math.round(prev * (200 + h))));
		}
		body.append("</table><p><a href=\"javascript:pick('").append(s[0]).append("')\">Quote ").append(s[0]).append("</a></p>");
	}

	static void news(StringBuilder body, Map<String, String> q, String lang) {
		String source = q.getOrDefault("source", ""), group = q.getOrDefault("group", ""), stockCode = q.getOrDefault("stock", "").trim();
		String title = "News";
		for (String[] r : WebStandIn.csv("newsgroups.csv")) {
			if (r[4].equals(group) || (group.isEmpty() && r[0].equals(source))) {
				title = "tc".equals(lang) ? r[6] : "sc".equals(lang) ? r[7] : r[5];
			}
		}
		body.append("<h3>").append(esc(title)).append("</h3><ul>");
		String today = ZonedDateTime.now(HK).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		// the article link keeps the list's session (b, u, tgt) for the page's WebView to follow
		String session = "&b=" + enc(q.getOrDefault("b", "")) + "&u=" + enc(q.getOrDefault("u", "")) + "&tgt=" + enc(q.getOrDefault("tgt", ""));
		int count = 0;
		for (String[] h : WebStandIn.csv("headlines.csv")) {
			if (!stockCode.isEmpty() && !h[0].endsWith(stockCode.replaceFirst("^0+", ""))) {
				continue;
			}
			body.append("<li>").append(today).append(" <a href=\"Article?id=").append(h[0]).append(session).append("\">").append(esc(h[1]))
					.append("</a></li>");
			count++;
		}
		body.append(count == 0 ? "<li>No news</li>" : "").append("</ul>");
	}

	/** News/Article?id=<code>: the headline of headlines.csv for that code, with the stock's price today. */
	static void article(StringBuilder body, String id, String lang) {
		for (String[] h : WebStandIn.csv("headlines.csv")) {
			String[] s = stock(h[0]);
			if (h[0].equals(id) && s != null) {
				Price p = new Price(s[0], Double.parseDouble(s[4]), s[7]);
				body.append("<h3>").append(esc(h[1])).append("</h3><p>").append(ZonedDateTime.now(HK).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")))
						.append("</p><p>").append(esc(name(s, lang))).append(" (").append(s[0]).append(") trades at ").append(fmt(p.last)).append(" ")
						.append(s[6]).append(", ").append(p.pct >= 0 ? "up " : "down ").append(fmt(Math.abs(p.pct))).append("% from the previous close of ")
						.append(s[4]).append(".</p>");
				return;
			}
		}
		body.append("<p>No such article</p>");
	}

	/** Quote/AHShares: each H share of ahpairs.csv with its A share, and the A share's premium over it in HKD (forex.csv USDHKD / USDCNY). */
	static void ahShares(StringBuilder body, String lang) {
		Map<String, Double> usd = new HashMap<>();
		for (String[] r : WebStandIn.csv("forex.csv")) {
			usd.put(r[1], Double.parseDouble(r[5]));
		}
		double cnyHkd = usd.get("USDHKD") / usd.get("USDCNY");
		body.append("<h3>A+H shares</h3><table><tr><th>H share</th><th>Name</th><th>H (HKD)</th><th>A share</th><th>A (CNY)</th>")
				.append("<th>A premium %</th></tr>");
		int i = 0;
		for (String[] pair : WebStandIn.csv("ahpairs.csv")) {
			String[] h = stock(pair[0]), a = stock(pair[1]);
			if (h == null || a == null) {
				continue;
			}
			Price ph = new Price(h[0], Double.parseDouble(h[4]), h[7]), pa = new Price(a[0], Double.parseDouble(a[4]), a[7]);
			body.append(i++ < 10 ? "<tr>" : "<tr class=\"more\" style=\"display:none\">").append("<td><a href=\"javascript:pick('").append(h[0])
					.append("')\">").append(h[0]).append("</a></td><td>").append(esc(name(h, lang))).append("</td><td>").append(fmt(ph.last))
					.append("</td><td>").append(a[0]).append("</td><td>").append(fmt(pa.last)).append("</td><td>")
					.append(String.format("%.2f", (pa.last * cnyHkd / ph.last - 1) * 100)).append("</td></tr>");
		}
		body.append(i == 0 ? "<tr><td colspan=\"6\">No data</td></tr>" : "").append("</table>");
	}

	/** The top rank page's sectors (TopRank?sector=): HK stocks by code range (HKEX's allocation) or index membership. */
	static final Map<String, String> RANK_SECTORS = Map.of("S", "Main board", "G", "GEM", "W", "Warrants", "C", "CBBCs", "H", "H shares",
			"R", "Red chips");

	/** S main board (00001-07999, 09000-09999), G GEM (08000-08999), W derivative warrants (10000-29999), C CBBCs (50000-69999), H and R the HSCEI and HSCCI members. */
	static boolean inRankSector(String code, String sector) {
		int n = Integer.parseInt(code);
		switch (sector) {
		case "S":
			return n < 8000 || n >= 9000 && n < 10000;
		case "G":
			return n >= 8000 && n < 9000;
		case "W":
			return n >= 10000 && n < 30000;
		case "C":
			return n >= 50000 && n < 70000;
		case "H":
			return members("HSCEI").contains(code);
		case "R":
			return members("HSCCI").contains(code);
		default:
			return false;
		}
	}

	/** Ranked rows (ranked()) with their rank and the category's measure; rows past the tenth are hidden until javascript:showAll(). */
	static void rankTable(StringBuilder body, String title, String category, List<Object[]> rows, String lang) {
		boolean change = category.matches("gain|loss"), high = "52high".equals(category), low = "52low".equals(category);
		String measure = change ? "Change" : "volume".equals(category) ? "Volume" : "turnover".equals(category) ? "Turnover"
				: high ? "52-wk high" : low ? "52-wk low" : "Change %";
		body.append("<h3>").append(esc(title)).append("</h3><table><tr><th>#</th><th>Code</th><th>Name</th><th>Last</th><th>")
				.append(measure).append("</th></tr>");
		int i = 0;
		for (Object[] r : rows) {
			String[] s = (String[]) r[0];
			Price p = (Price) r[1];
			double prev = Double.parseDouble(s[4]);
			String value = change ? fmt(p.last - prev) : "volume".equals(category) ? String.valueOf(p.volume)
					: "turnover".equals(category) ? String.valueOf(p.turnover) : high ? fmt(prev * 1.25) : low ? fmt(prev * 0.78) : String.format("%.2f", p.pct);
			body.append(i < 10 ? "<tr>" : "<tr class=\"more\" style=\"display:none\">").append("<td>").append(++i)
					.append("</td><td><a href=\"javascript:pick('").append(s[0]).append("')\">").append(s[0]).append("</a></td><td>")
					.append(esc(name(s, lang))).append("</td><td>").append(fmt(p.last)).append("</td><td>").append(value).append("</td></tr>");
		}
		body.append(i == 0 ? "<tr><td colspan=\"5\">No data</td></tr>" : "").append("</table>");
	}

	/** A table of stocks; rows past the first shown are hidden until the app calls javascript:showAll(). */
	static void stockTable(StringBuilder body, String title, List<String[]> rows, String lang, int shown) {
		body.append("<h3>").append(esc(title)).append("</h3><table><tr><th>Code</th><th>Name</th><th>Last</th><th>Change %</th></tr>");
		int i = 0;
		for (String[] s : rows) {
			if (s == null) {
				continue;
			}
			Price p = new Price(s[0], Double.parseDouble(s[4]), s[7]);
			body.append(i++ < shown ? "<tr>" : "<tr class=\"more\" style=\"display:none\">").append("<td><a href=\"javascript:pick('").append(s[0])
					.append("')\">").append(s[0]).append("</a></td><td>").append(esc(name(s, lang))).append("</td><td>").append(fmt(p.last))
					.append("</td><td>").append(fmt(p.pct)).append("</td></tr>");
		}
		body.append(i == 0 ? "<tr><td colspan=\"4\">No data</td></tr>" : "").append("</table>");
	}

	static void row(StringBuilder body, String k, String v) {
		body.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(v)).append("</td></tr>");
	}

	//=========================================================
	// Data and XML helpers
	//=========================================================

	static String[] stock(String code) {
		// An HK code may come without its leading zeros ("5.HK", as the trade page asks).
		if (code.matches("[0-9]{1,4}")) {
			code = String.format("%05d", Integer.parseInt(code));
		}
		for (String[] s : WebStandIn.csv("stocks.csv")) {
			if (s[0].equals(code)) {
				return s;
			}
		}
		return null;
	}

	static String[] index(String code) {
		for (String[] s : WebStandIn.csv("indices.csv")) {
			if (s[0].equalsIgnoreCase(code)) {
				return s;
			}
		}
		return null;
	}

	static String[] underlying(String code) {
		String[] s = stock(code);
		return s != null ? s : index(code);
	}

	static String indexType(String index) {
		for (String[] r : WebStandIn.csv("indexmembers.csv")) {
			if (r[0].equalsIgnoreCase(index)) {
				return r[1];
			}
		}
		return null;
	}

	static List<String> members(String index) {
		List<String> list = new ArrayList<>();
		for (String[] r : WebStandIn.csv("indexmembers.csv")) {
			if (r[0].equalsIgnoreCase(index)) {
				for (String code : r[2].split(" ")) {
					if (stock(code) != null) {
						list.add(code);
					}
				}
			}
		}
		return list;
	}

	/** Columns 1..3 of a data row are the English, traditional and simplified names. */
	static String name(String[] row, String lang) {
		return "tc".equals(lang) ? row[2] : "sc".equals(lang) ? row[3] : row[1];
	}

	static int intOr(String s, int or) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return or;
		}
	}

	static String now() {
		return ZonedDateTime.now(HK).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
	}

	/** Up to 4 decimals, no trailing zeros: 62.05, 378, 7.8121. */
	static String fmt(double v) {
		return java.math.BigDecimal.valueOf(Math.round(v * 10000) / 10000.0).stripTrailingZeros().toPlainString();
	}

	static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange ex, String type, StringBuilder body) throws IOException {
		WebStandIn.reply(ex, 200, type, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	//=========================================================
	// Element names of the app's tag enums
	//=========================================================

	static final Map<String, Map<String, String>> LABELS = new HashMap<>();
	static final Set<String> UPPER = Set.of("ID", "IP", "TGT", "HK", "HKT", "GMT", "EST", "IEV", "IEP", "NAV", "EPS", "DPS", "CBBC",
			"CCOG", "PE", "RSI", "SMA", "STC", "MACD", "DSB", "CAS", "VCM");

	/** quote/xml name of a QuoteField constant; the lite quote keeps d/xml QuoteTag's fixed name. */
	static String n(boolean quoteField, String constant, String fixed) {
		return quoteField ? n(constant) : fixed;
	}

	/** The quote/xml element name of a QuoteField constant: its PascalCase. */
	static String n(String constant) {
		return guess(constant);
	}

	static String t(String constant) {
		return label("com.evvevik.xml.XmlTag", "tagsByName", constant);
	}

	/** The key that cls's static name map gives constant (the guess preferred when several do); the guess without the class. */
	static synchronized String label(String cls, String field, String constant) {
		Map<String, String> names = LABELS.get(cls);
		if (names == null) {
			names = new HashMap<>();
			try {
				java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(field);
				f.setAccessible(true);
				for (Map.Entry<?, ?> e : ((Map<?, ?>) f.get(null)).entrySet()) {
					String key = String.valueOf(e.getKey()), c = ((Enum<?>) e.getValue()).name();
					if (!names.containsKey(c) || key.equals(guess(c))) {
						names.put(c, key);
					}
				}
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
				// the app class is not there (yet): guesses only
			}
			LABELS.put(cls, names);
		}
		String name = names.get(constant);
		return name != null ? name : guess(constant);
	}

	/** PascalCase of the constant: LAST_UPD -> LastUpd, FEED_HKT -> FeedHKT, LINK_ID_STOCK -> LinkIDStock, CN_DESP -> CnDesp, MONTH_HIGH_1M -> MonthHigh1M. */
	static String guess(String constant) {
		if ("TIMEMILLIS".equals(constant)) {
			return "TimeMillis";
		}
		StringBuilder sb = new StringBuilder();
		for (String p : constant.split("_")) {
			if (p.length() <= 1 || UPPER.contains(p) || Character.isDigit(p.charAt(0))) {
				sb.append(p);
			} else {
				sb.append(p.charAt(0)).append(p.substring(1).toLowerCase());
			}
		}
		return sb.toString();
	}
}
