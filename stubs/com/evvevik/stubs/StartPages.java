// Stand-in for the broker's start-up web services: server time, server list, popup, disclaimers, menus, web pages and chart servlets.
package com.evvevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Registers the endpoints with WebStandIn. Answers are computed from the request and from stubs/data
 * (servers.csv, menus.csv, branches.csv, newssources.csv, stocks.csv, indices.csv).
 */
public final class StartPages {

	static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
	private static final String XML = "text/xml; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";
	/** ServerListTask.encodeParam maps DICTIONARY[i] to OBSCURE[i]. */
	private static final String DICTIONARY = "=0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String OBSCURE = ")ijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRST0123456789UVWXYZabcdefgh";
	/** Keys the app's pages put into the broker portal token (login + key + yyyyMMdd-HHmmss). */
	private static final String[] PORTAL_KEYS = { "SIGN_KEY_PLACEHOLDER", "SIGNING_SALT_PLACEHOLDER", "HASH_SALT_PLACEHOLDER",
			"SALT_PLACEHOLDER", "TOKEN_SALT_PLACEHOLDER" };

	private StartPages() {
	}

	public static void install() {
		WebStandIn.addContext("/Xml/StaticInfo/GetTime.ashx", StartPages::time);
		WebStandIn.addContext("/Xml/Location/GetCountryIP.ashx", StartPages::countryIp);
		WebStandIn.addContext("/Xml/Config/GetSourceList.ashx", StartPages::sourceList);
		WebStandIn.addContext("/app.web/getjailbreakdisclaimer.aspx", StartPages::jailbreakDisclaimer);
		WebStandIn.addContext("/mobile.web/getjailbreakdisclaimer.aspx", StartPages::jailbreakDisclaimer);
		WebStandIn.addContext("/mobile.web/GetMobilePopupInfo.aspx", StartPages::popupInfo);
		WebStandIn.addContext("/mobile.web/PopupNotice.aspx", StartPages::popupNotice);
		WebStandIn.addContext("/mobile.web/GetMobileServerListByPost_S.aspx", StartPages::serverList);
		WebStandIn.addContext("/xml/android/", StartPages::menu);
		WebStandIn.addContext("/web/mobile_page/", StartPages::menuPage);
		WebStandIn.addContext("/web/mobile_app/", StartPages::menuPage);
		WebStandIn.addContext("/media/", StartPages::menuPage);
		WebStandIn.addContext("/broker/contact/", StartPages::contact);
		WebStandIn.addContext("/broker_eng/contact/", StartPages::contact);
		WebStandIn.addContext("/gate/gb/", StartPages::contact);
		WebStandIn.addContext("/web/mobile/", StartPages::vendorPage);
		WebStandIn.addContext("/portal/", StartPages::vendorPage);
		WebStandIn.addContext("/terms/", StartPages::terms);
		WebStandIn.addContext("/en/terms/", StartPages::terms);
		WebStandIn.addContext("/zh/terms/", StartPages::terms);
		WebStandIn.addContext("/servlets/MHImageChart", StartPages::chart);
		WebStandIn.addContext("/servlets/OneDayChartServlet", StartPages::chart);
		WebStandIn.addContext("/", StartPages::home);
	}

	//=========================================================
	// XML services
	//=========================================================

	/** TimeParser (qName) and chart TimeXmlHandler (localName) read TimeMillis and IP. */
	static void time(HttpExchange ex) throws IOException {
		ZonedDateTime now = ZonedDateTime.now(HK);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Time><DateTime>"
				+ now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "</DateTime><TimeMillis>"
				+ now.toInstant().toEpochMilli() + "</TimeMillis><IP>" + clientIp(ex) + "</IP></Time>";
		text(ex, 200, XML, xml);
	}

	/** Nothing parses this yet; the stand-in's country is stubs.country (default HONG KONG). */
	static void countryIp(HttpExchange ex) throws IOException {
		String asked = WebStandIn.query(ex).getOrDefault("country", "").toUpperCase();
		String country = System.getProperty("stubs.country", "HONG KONG").toUpperCase();
		text(ex, 200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CountryIP><IP>" + clientIp(ex) + "</IP><Country>"
				+ esc(country) + "</Country><Query>" + esc(asked) + "</Query><Match>" + (country.equals(asked) ? 1 : 0)
				+ "</Match></CountryIP>");
	}

	/** gui/fetch/ConfigFetcher + gui/xml/SourceListParser: news sources and their groups, from newssources.csv. */
	static void sourceList(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Root><SourceList>");
		String open = null;
		for (String[] r : WebStandIn.csv("newssources.csv")) {
			if (!r[0].equals(open)) {
				if (open != null) {
					sb.append("</GroupList></Source>");
				}
				open = r[0];
				sb.append("<Source>").append(el("ID", r[0])).append(el("Desp", r[1])).append(el("ChiDesp", r[2]))
						.append(el("CnDesp", r[3])).append(el("jpDesp", r[4])).append("<GroupList>");
			}
			sb.append("<Group>").append(el("ID", r[5])).append(el("Desp", r[6])).append(el("ChiDesp", r[7]))
					.append(el("CnDesp", r[8])).append(el("jpDesp", r[9])).append("</Group>");
		}
		if (open != null) {
			sb.append("</GroupList></Source>");
		}
		text(ex, 200, XML, sb.append("</SourceList></Root>").toString());
	}

	/** PopupInfoTask + PopupXmlHandler: display_link is shown in a WebView, click_link opened on tap. */
	static void popupInfo(HttpExchange ex) throws IOException {
		String base = base(ex);
		String day = LocalDate.now(HK).format(DateTimeFormatter.BASIC_ISO_DATE);
		String click = base + "/mobile.web/PopupNotice.aspx?date=" + day + "&amp;detail=1";
		for (String[] r : WebStandIn.csv("menus.csv")) {
			if ("page".equals(r[3]) && !r[8].isEmpty()) {
				click = esc(absolute(ex, r[8]));
				break;
			}
		}
		text(ex, 200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<popup><display_link>" + base
				+ "/mobile.web/PopupNotice.aspx?date=" + day + "</display_link><click_link>" + click + "</click_link></popup>");
	}

	static void popupNotice(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String date = q.getOrDefault("date", LocalDate.now(HK).format(DateTimeFormatter.BASIC_ISO_DATE));
		text(ex, 200, HTML, page("Notice " + date, "<p>Trading notice for " + esc(date) + ".</p>"
				+ ("1".equals(q.get("detail")) ? "<p>Details of the notice.</p>" : "<p>Tap for details.</p>")));
	}

	/**
	 * ServerListTask: POST info=urlenc(obscure(ByteEncoder.encode(lower(loginId).getBytes()))). The login id picks a row
	 * of servers.csv ('*' for any other, empty or undecodable id). ServerConfigHandler reads primary/backup; LoginPage
	 * uses them as bare host names (port 10410 is fixed in the app).
	 */
	static void serverList(HttpExchange ex) throws IOException {
		String login = decodeLoginId(WebStandIn.query(ex).getOrDefault("info", ""));
		String[] pick = null;
		for (String[] r : WebStandIn.csv("servers.csv")) {
			if (r[0].equalsIgnoreCase(login) || (pick == null && "*".equals(r[0]))) {
				pick = r;
			}
		}
		if (pick == null) {
			text(ex, 503, "text/plain", "no servers");
			return;
		}
		text(ex, 200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<servers><primary>" + esc(pick[1]) + "</primary><backup>"
				+ esc(pick[2]) + "</backup></servers>");
	}

	/** Reverses ServerListTask.encodeParam, then Base64 (standard or URL-safe, wrapped or not). "" if it does not decode. */
	static String decodeLoginId(String info) {
		StringBuilder sb = new StringBuilder();
		for (char c : info.toCharArray()) {
			int pos = OBSCURE.indexOf(c);
			sb.append(pos < 0 ? c : DICTIONARY.charAt(pos));
		}
		try {
			String b64 = sb.toString().replace('-', '+').replace('_', '/');
			return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8).trim().toLowerCase();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	//=========================================================
	// Menus (FinancialChannelPage vendor=sample, PromotionsPage vendor=partner)
	//=========================================================

	/**
	 * /xml/android/menu_{en,tc,sc}.aspx?vendor=..: one root MenuItem (MenuXmlHandler keeps the last root item) whose
	 * Items hold the top rows; the pages look for the child with ID FinTV (sample) or Others (partner). Items attributes
	 * style the children (ItemsHandler); icon is a drawable suffix (bs_<icon>); leaves have no Items element.
	 */
	static void menu(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/xml/android/".length());
		String vendor = WebStandIn.query(ex).getOrDefault("vendor", "");
		int lang = name.equals("menu_en.aspx") ? 9 : name.equals("menu_tc.aspx") ? 10 : name.equals("menu_sc.aspx") ? 11 : -1;
		List<String[]> rows = new ArrayList<>();
		for (String[] r : WebStandIn.csv("menus.csv")) {
			if (r[0].equals(vendor)) {
				rows.add(r);
			}
		}
		if (lang < 0 || rows.isEmpty()) {
			text(ex, 404, "text/plain", "no menu " + name + " for vendor " + vendor);
			return;
		}
		String stamp = ZonedDateTime.ofInstant(Files.getLastModifiedTime(WebStandIn.dataDir().resolve("menus.csv")).toInstant(), HK)
				.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Menu><TimeStamp>").append(stamp)
				.append("</TimeStamp><MenuItem ID=\"").append(esc(vendor)).append("\" icon=\"\"><Text>").append(esc(vendor)).append("</Text>");
		items(ex, sb, rows, "", new String[] { "", "", "", "", "", "", "", "" }, lang);
		text(ex, 200, XML, sb.append("</MenuItem></Menu>").toString());
	}

	private static void items(HttpExchange ex, StringBuilder sb, List<String[]> rows, String parent, String[] style, int lang) {
		List<String[]> kids = new ArrayList<>();
		for (String[] r : rows) {
			if (r[2].equals(parent)) {
				kids.add(r);
			}
		}
		sb.append("<Items count=\"").append(kids.size()).append('"');
		if (!style[5].isEmpty()) {
			sb.append(" bg_color=\"").append(esc(style[5])).append("\" font_color=\"").append(esc(style[6]))
					.append("\" font_size=\"").append(esc(style[7])).append('"');
		}
		sb.append('>');
		for (String[] r : kids) {
			sb.append("<MenuItem ID=\"").append(esc(r[1])).append("\" icon=\"").append(esc(r[4])).append("\">").append(el("Text", r[lang]));
			if ("menu".equals(r[3])) {
				items(ex, sb, rows, r[1], r, lang);
			} else {
				String content = "phone".equals(r[3]) ? r[8] : absolute(ex, r[8]);
				sb.append("<Content type=\"").append(esc(r[3])).append("\">").append(esc(content)).append("</Content>");
			}
			sb.append("</MenuItem>");
		}
		sb.append("</Items>");
	}

	/** Pages and clips that menus.csv links to: the row whose content is this path names the page. */
	static void menuPage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		for (String[] r : WebStandIn.csv("menus.csv")) {
			if (!r[8].isEmpty() && (r[8].equals(path) || r[8].endsWith("://" + host(ex) + path))) {
				// A row whose type is video gets an HTML page naming the clip, while a real media
				// path would send the clip itself; a test that follows a video link therefore sees
				// text/html and no playable data.
				String body = "video".equals(r[3]) ? "<p>Video clip " + esc(r[1]) + " (no media data in the stand-in).</p>" : "<p>" + esc(r[10]) + "</p>";
				text(ex, 200, HTML, page(r[9], body));
				return;
			}
		}
		text(ex, 404, HTML, page("Not found", "<p>" + esc(path) + "</p>"));
	}

	//=========================================================
	// Web pages
	//=========================================================

	/** getjailbreakdisclaimer.aspx?lang=en|sc|tc&device=AOS: any non-empty body makes the app show the disclaimer. */
	static void jailbreakDisclaimer(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String lang = q.getOrDefault("lang", "tc");
		String device = q.getOrDefault("device", "");
		String msg = "sc".equals(lang) ? "此设备可能已被破解（root）。在此类设备上使用本程序进行交易可能存在安全风险。"
				: "en".equals(lang) ? "This device appears to be rooted. Trading with this app on such a device may not be secure."
				: "此裝置可能已被破解（root）。在此類裝置上使用本程式進行交易可能存在保安風險。";
		text(ex, 200, HTML, page("Disclaimer", "<p>" + msg + "</p><p><small>" + esc(device) + "</small></p>"));
	}

	/** contact_tel_m.aspx: /broker/ (tc), /broker_eng/ (en), /gate/gb/<host>/... or SChinese=1 (sc). Rows of branches.csv. */
	static void contact(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.endsWith("/contact_tel_m.aspx")) {
			text(ex, 404, HTML, page("Not found", "<p>" + esc(path) + "</p>"));
			return;
		}
		Map<String, String> q = WebStandIn.query(ex);
		int col = path.startsWith("/gate/gb/") || "1".equals(q.get("SChinese")) || "2".equals(q.get("LangId")) ? 2
				: path.startsWith("/broker_eng/") ? 0 : 1;
		StringBuilder sb = new StringBuilder("<table>");
		for (String[] r : WebStandIn.csv("branches.csv")) {
			sb.append("<tr><td>").append(esc(r[col])).append("</td><td><a href=\"tel:").append(esc(r[3].replaceAll("[^0-9]", "")))
					.append("\">").append(esc(r[3])).append("</a></td><td>").append(esc(r[4])).append("</td></tr>");
		}
		text(ex, 200, HTML, page(col == 0 ? "Branches" : "分行", sb.append("</table>").toString()));
	}

	/**
	 * Vendor*.aspx?token=<login>-<yyyyMMdd-HHmmss>-<md5(login+key+time)>&lang=en|big5|gb (broker portal). 200 for a
	 * Vendor page with a well-formed token (ResponseCodeChecker probes it first), 404 without one; the page says whether
	 * the token's signature matched a known key.
	 */
	static void vendorPage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (!file.startsWith("Vendor") || !file.endsWith(".aspx")) {
			text(ex, 404, HTML, page("Not found", "<p>" + esc(path) + "</p>"));
			return;
		}
		String function = file.substring("Vendor".length(), file.length() - ".aspx".length());
		Map<String, String> q = WebStandIn.query(ex);
		String token = q.getOrDefault("token", "");
		String[] parts = token.split("-");
		String who = "(not signed in)";
		boolean signed = false;
		if (parts.length >= 4) {
			String time = parts[parts.length - 3] + "-" + parts[parts.length - 2];
			String login = token.substring(0, token.length() - time.length() - parts[parts.length - 1].length() - 2);
			who = login;
			for (String key : PORTAL_KEYS) {
				signed |= md5Hex(login + key + time).equalsIgnoreCase(parts[parts.length - 1]);
			}
		}
		if (!token.matches(".+-\\d{8}-\\d{6}-[0-9a-fA-F]+")) {
			text(ex, 404, HTML, page("Not found", "<p>No valid token.</p>"));
			return;
		}
		String lang = q.getOrDefault("lang", "en");
		text(ex, 200, HTML, page(function.replaceAll("([a-z])([A-Z])", "$1 $2"), "<p>Account: " + esc(who) + "</p><p>Signature: "
				+ (signed ? "verified" : "not verified") + "</p><p>Language: " + esc(lang) + "</p>"));
	}

	/** Terms pages linked from FirstTimeDisclaimerDialog: /en/terms/ (en), /terms/ (tc), /zh/terms/ (sc). */
	static void terms(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = path.startsWith("/en/") ? "<p>Terms of use of the mobile quote and trading service.</p>"
				: path.startsWith("/zh/") ? "<p>流动报价及交易服务使用条款。</p>" : "<p>流動報價及交易服務使用條款。</p>";
		text(ex, 200, HTML, page("Terms", body));
	}

	/** "/" of any host (company website); anything else nobody registered is 404. */
	static void home(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("/".equals(path) || "/index.html".equals(path)) {
			text(ex, 200, HTML, page(host(ex), "<p>Home page of " + esc(host(ex)) + ".</p>"));
		} else {
			text(ex, 404, HTML, page("Not found", "<p>" + esc(path) + "</p>"));
		}
	}

	//=========================================================
	// Chart servlets
	//=========================================================

	/**
	 * MHImageChart / OneDayChartServlet ?sid=..&cmode=1|2&cwidth=..&cheight=..&vol=0|1[&t=..&key=..]. sid is a stock code
	 * (any zero padding, optional .HK/.SH/.SZ/.US) from stocks.csv or an index code from indices.csv. When both t and key
	 * are sent, key must be MD5("SALT_PREFIX" + t + "SALT_SUFFIX") in either case. Answers a PNG drawn here: a line of the
	 * day's (cmode 1) or the last 120 days' (cmode 2) prices, a walk from prev_close seeded by code and date.
	 */
	static void chart(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		String t = q.get("t");
		String key = q.get("key");
		if (t != null && key != null && !key.equalsIgnoreCase(md5Hex("SALT_PREFIX" + t + "SALT_SUFFIX"))) {
			text(ex, 403, "text/plain", "bad key");
			return;
		}
		String sid = q.getOrDefault("sid", "");
		String[] ins = instrument(sid);
		if (ins == null) {
			text(ex, 404, "text/plain", "unknown sid " + sid);
			return;
		}
		int w = size(q.getOrDefault("cwidth", q.get("width")), 320);
		int h = size(q.getOrDefault("cheight", q.get("height")), 200);
		boolean intraday = !"2".equals(q.get("cmode"));
		double[] p = prices(ins[0], Double.parseDouble(ins[4]), intraday);
		BufferedImage img = draw(ins[0], Double.parseDouble(ins[4]), p, intraday, "1".equals(q.get("vol")), w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		WebStandIn.reply(ex, 200, "image/png", out.toByteArray());
	}

	/** Row of stocks.csv or indices.csv for the sid, or null. */
	static String[] instrument(String sid) {
		String code = sid.replaceAll("\\.(HK|SH|SZ|US)$", "").trim();
		boolean numeric = code.matches("\\d+");
		for (String[] r : WebStandIn.csv("stocks.csv")) {
			if (numeric ? r[0].matches("\\d+") && Long.parseLong(r[0]) == Long.parseLong(code) : r[0].equalsIgnoreCase(code)) {
				return r;
			}
		}
		for (String[] r : WebStandIn.csv("indices.csv")) {
			if (r[0].equalsIgnoreCase(code)) {
				return r;
			}
		}
		return null;
	}

	private static int size(String s, int dflt) {
		try {
			return Math.max(16, Math.min(2000, Integer.parseInt(s.trim())));
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** Intraday: one point per minute since 09:30 HK (all 330 after the close); history: 120 days ending at prev_close. */
	static double[] prices(String code, double prevClose, boolean intraday) {
		// The seed is built from the code, the Hong Kong date and the mode, so every request for
		// one chart on one day gives the same series, unlike a real chart servlet, which plots
		// traded prices. As the minutes pass, the intraday series only grows longer, and its
		// earlier points stay unchanged.
		Random rnd = new Random((code + LocalDate.now(HK) + intraday).hashCode());
		if (intraday) {
			long minutes = java.time.Duration.between(LocalTime.of(9, 30), LocalTime.now(HK)).toMinutes();
			int n = (int) Math.max(2, Math.min(330, minutes < 0 ? 330 : minutes));
			double[] p = new double[n];
			p[0] = prevClose;
			for (int i = 1; i < n; i++) {
				p[i] = p[i - 1] * (1 + rnd.nextGaussian() * 0.0015);
			}
			return p;
		}
		double[] p = new double[120];
		p[119] = prevClose;
		for (int i = 119; i > 0; i--) {
			p[i - 1] = p[i] / (1 + rnd.nextGaussian() * 0.012);
		}
		return p;
	}

	static BufferedImage draw(String code, double prevClose, double[] p, boolean intraday, boolean vol, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		double lo = intraday ? prevClose : p[0];
		double hi = lo;
		for (double v : p) {
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		if (hi - lo < 1e-9) {
			hi = lo + 1;
		}
		int left = 2, right = w - Math.min(58, w / 4), top = Math.min(14, h / 6), bottom = vol ? h - h / 4 : h - 2;
		g.setColor(new Color(225, 225, 225));
		for (int i = 0; i <= 4; i++) {
			int y = top + (bottom - top) * i / 4;
			g.drawLine(left, y, right, y);
		}
		int total = intraday ? 330 : p.length;
		if (intraday) {
			int y = top + (int) ((hi - prevClose) / (hi - lo) * (bottom - top));
			g.setColor(Color.GRAY);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 3, 3 }, 0));
			g.drawLine(left, y, right, y);
		}
		g.setStroke(new BasicStroke(1.5f));
		g.setColor(p[p.length - 1] >= (intraday ? prevClose : p[0]) ? new Color(0, 140, 60) : new Color(200, 30, 30));
		Random rnd = new Random(code.hashCode());
		for (int i = 0; i < p.length; i++) {
			int x = left + (right - left) * i / Math.max(1, total - 1);
			int y = top + (int) ((hi - p[i]) / (hi - lo) * (bottom - top));
			if (i > 0) {
				int px = left + (right - left) * (i - 1) / Math.max(1, total - 1);
				int py = top + (int) ((hi - p[i - 1]) / (hi - lo) * (bottom - top));
				g.drawLine(px, py, x, y);
			}
			if (vol) {
				Color c = g.getColor();
				g.setColor(new Color(120, 140, 200));
				g.drawLine(x, h - 1, x, h - 1 - (int) (rnd.nextDouble() * (h - bottom - 3)));
				g.setColor(c);
			}
		}
		try {
			g.setColor(Color.DARK_GRAY);
			g.drawString(code + "  " + fmt(p[p.length - 1]), left + 2, Math.max(10, top - 2));
			g.drawString(fmt(hi), right + 2, top + 10);
			g.drawString(fmt(lo), right + 2, bottom);
		} catch (Throwable noFonts) {
			// a JVM without fonts still gets the line
		}
		g.dispose();
		return img;
	}

	private static String fmt(double v) {
		return String.format(v < 1 ? "%.3f" : "%.2f", v);
	}

	//=========================================================
	// Helpers
	//=========================================================

	static void text(HttpExchange ex, int code, String type, String body) throws IOException {
		WebStandIn.reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String clientIp(HttpExchange ex) {
		return ex.getRemoteAddress().getAddress().getHostAddress();
	}

	static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h == null ? "localhost" : h.replaceAll(":\\d+$", "");
	}

	/** Scheme and Host header of the request, so links stay on the host the client used. */
	static String base(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return (ex instanceof HttpsExchange ? "https://" : "http://") + (h == null ? "localhost" : h);
	}

	static String absolute(HttpExchange ex, String pathOrUrl) {
		return pathOrUrl.startsWith("/") ? base(ex) + pathOrUrl : pathOrUrl;
	}

	static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5Hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
