// Stand-in for the broker's trading server: TCP 10410, frames of [int32 little-endian length][Blowfish-encrypted XML].
package com.evvevik.stubs;

import com.evvevik.util.crypto.cipher.BlockCipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves the messages of com.evvevik.ayers (network/, session/, message/, response/, e/order/).
 * Answers are computed from stubs/data/accounts.csv, stubs/data/stocks.csv and the orders placed
 * since start() (kept in memory). Request element names are read leniently: see field().
 */
public final class TradingServer {

	static final int PORT = 10410;

	static final byte[] KEY = "iPhone3GS".getBytes(StandardCharsets.US_ASCII);

	/** The raw heartbeat 6D B4 32 01 (no length, not encrypted), read as a little-endian int. */
	static final int PING = 0x0132B46D;

	static final double CNY_TO_HKD = 1.08;

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static ServerSocket serverSocket;
	private static Thread acceptThread;

	private static final List<Client> clients = new ArrayList<Client>();

	/** Guards accounts, orders and the counters. */
	private static final Object lock = new Object();

	private static Map<String, Account> accounts = new HashMap<String, Account>();

	private static Map<String, Stock> stocks = new HashMap<String, Stock>();

	private static final List<Order> orders = new ArrayList<Order>();

	private static int nextOrderNo;

	private static int nextTradeId;

	private static int nextToken;

	private static final Random random = new Random();

	private TradingServer() {
	}

	public static synchronized void start() {
		if (serverSocket != null) {
			return;
		}
		try {
			loadData();
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			StandIns.bind(socket, PORT);
			serverSocket = socket;
			acceptThread = new Thread(() -> acceptLoop(socket), "trading-server");
			acceptThread.setDaemon(true);
			acceptThread.start();
		} catch (IOException e) {
			throw new IllegalStateException("Trading server stand-in cannot start: " + e.getMessage(), e);
		}
	}

	public static synchronized void stop() {
		if (serverSocket == null) {
			return;
		}
		try {
			serverSocket.close();
			acceptThread.join(5000);
		} catch (IOException | InterruptedException e) {
		}
		serverSocket = null;
		synchronized (clients) {
			for (Client client : clients) {
				client.close();
			}
			clients.clear();
		}
	}

	private static void acceptLoop(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Client client = new Client(socket.accept());
				synchronized (clients) {
					clients.add(client);
				}
				Thread thread = new Thread(client, "trading-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	// ---------------------------------------------------------------- data

	private static void loadData() throws IOException {
		File dir = new File(System.getProperty("stubs.dir", "stubs"), "data");
		Map<String, Stock> newStocks = new LinkedHashMap<String, Stock>();
		for (String[] row : readCsv(new File(dir, "stocks.csv"))) {
			Stock stock = new Stock();
			stock.code = row[0];
			stock.names = new String[] { row[1], row[2], row[3] };
			stock.prevClose = Double.parseDouble(row[4]);
			stock.lotSize = Long.parseLong(row[5]);
			stock.ccy = row[6];
			stock.exchange = "SH".equals(row[7]) ? "SH-A" : "SZ".equals(row[7]) ? "SZ-A" : "HKEX";
			newStocks.put(stock.code, stock);
		}
		Map<String, Account> newAccounts = new HashMap<String, Account>();
		for (String[] row : readCsv(new File(dir, "accounts.csv"))) {
			Account account = new Account();
			account.id = row[0];
			account.password = row[1];
			account.name = row[2];
			account.cash.put("HKD", Double.valueOf(row[4]));
			account.cash.put("CNY", Double.valueOf(row[5]));
			for (String item : row[6].split(";")) {
				String[] parts = item.split(":");
				if (parts.length == 3) {
					Holding holding = new Holding();
					holding.qty = Long.parseLong(parts[1]);
					holding.avgCost = Double.parseDouble(parts[2]);
					account.holdings.put(parts[0], holding);
				}
			}
			for (String flag : row[7].split(";")) {
				account.flags.add(flag.trim());
			}
			account.docNo = row.length > 8 ? row[8] : "";
			newAccounts.put(account.id, account);
		}
		synchronized (lock) {
			stocks = newStocks;
			accounts = newAccounts;
			orders.clear();
			nextOrderNo = 100001;
			nextTradeId = 500001;
			nextToken = 1;
		}
	}

	private static List<String[]> readCsv(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.split(",", -1));
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- connection

	private static final class Client implements Runnable {

		final Socket socket;

		OutputStream output;

		Account user;

		boolean secondPwdOk;

		/** The 1101 held until the second password is answered; its msgnum gets the login reply. */
		Request pendingLogin;

		/** Second password question token -> expected answer. */
		final Map<String, String> questions = new HashMap<String, String>();

		Client(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				output = socket.getOutputStream();
				DataInputStream input = new DataInputStream(socket.getInputStream());
				send("<message type=\"session_key\">" + Long.toHexString(random.nextLong() & Long.MAX_VALUE)
						+ "</message>");
				byte[] header = new byte[4];
				while (true) {
					input.readFully(header);
					int length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16
							| (header[3] & 0xff) << 24;
					if (length == PING) {
						continue;
					}
					if (length < 0 || length > (1 << 20)) {
						break;
					}
					byte[] body = new byte[length];
					input.readFully(body);
					handle(new String(BlockCipher.decrypt(body, KEY), StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				// client gone or server stopped
			} finally {
				close();
				synchronized (clients) {
					clients.remove(this);
				}
			}
		}

		void handle(String text) {
			Request request = Request.parse(text);
			if (request == null || request.type == null || request.msgnum == null) {
				return; // e.g. the bare <client_acc_code> message: no reply
			}
			List<String> pushes = new ArrayList<String>();
			String reply;
			synchronized (lock) {
				reply = answer(this, request, pushes);
			}
			send(reply);
			for (String push : pushes) {
				synchronized (clients) {
					for (Client client : clients) {
						if (client.user != null && client.user == user) {
							client.send(push);
						}
					}
				}
			}
		}

		void send(String xml) {
			byte[] data = BlockCipher.encrypt(xml.getBytes(StandardCharsets.UTF_8), KEY);
			int length = data.length;
			try {
				synchronized (this) {
					output.write(new byte[] { (byte) length, (byte) (length >>> 8), (byte) (length >>> 16),
							(byte) (length >>> 24) });
					output.write(data);
					output.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---------------------------------------------------------------- requests

	private static String answer(Client client, Request request, List<String> pushes) {
		switch (request.type) {
		case "client_auth":
			return login(client, request);
		case "client_second_pwd_question":
			return secondPasswordQuestion(client, request);
		case "order_action:keep_alive":
			return message(request, el("status", "OK"));
		case "exchange_master":
			return exchanges(request);
		case "exchange_holiday":
			return message(request, "<holidays></holidays>");
		default:
			break;
		}
		Account account = client.user;
		if (account == null) {
			return error(request, "E1100", "Not logged in");
		}
		switch (request.type) {
		case "chg_pwd":
			return changePassword(request, account);
		case "portfolio":
			return portfolio(request, account);
		case "os_order":
		case "multi_order":
			StringBuilder body = new StringBuilder();
			for (Order order : orders) {
				if (order.account == account && ("multi_order".equals(request.type) || order.isOpen())) {
					body.append("<order>").append(orderFields(order, true)).append(trades(order)).append("</order>");
				}
			}
			return message(request, body.toString());
		case "order_enq":
			Order found = findOrder(request, account);
			if (found == null) {
				return error(request, "E1300", "Order not found");
			}
			return message(request, orderFields(found, true) + trades(found));
		case "order_action:Add":
			return placeOrder(request, account, pushes);
		case "order_action:Update":
			return amendOrder(request, account, pushes);
		case "order_action:Cancel":
			return cancelOrder(request, account, pushes);
		default:
			return error(request, "E9999", "Unsupported message type " + request.type);
		}
	}

	private static String login(Client client, Request request) {
		Account account = accounts.get(field(request, "client_acc_code", "login_id", "user_id", "client_id", "user",
				"username", "login_name"));
		String password = field(request, "password", "pwd", "client_pwd", "login_pwd", "passwd");
		if (account == null || !account.password.equals(password)) {
			return error(request, "E1001", "Invalid login ID or password");
		}
		if (account.flags.contains("second_pwd") && !client.secondPwdOk) {
			client.pendingLogin = request;
			return error(request, "NO_SECOND_PWD", "Second password required");
		}
		return loggedIn(client, request, account);
	}

	private static String loggedIn(Client client, Request request, Account account) {
		String lastLogin = account.lastLogin == null ? LocalDateTime.now().format(TIME) : account.lastLogin;
		account.lastLogin = LocalDateTime.now().format(TIME);
		synchronized (clients) {
			for (Client other : clients) {
				if (other != client && other.user == account) {
					other.user = null;
					other.send("<message type=\"multi_login\"></message>");
				}
			}
		}
		client.user = account;
		return message(request, el("client_acc_code", account.id) + el("client_acc_name", account.name)
				+ el("enable_internet_trading", "Y") + el("enable_ivr_trading", "N") + el("enable_mobile_trading", "Y")
				+ el("alert_change_pwd", account.flags.contains("alert_change_pwd"))
				+ el("force_change_pwd", account.flags.contains("force_change_pwd"))
				+ el("pwd_expiry_date", LocalDate.now().plusDays(90).toString()) + el("last_login_time", lastLogin)
				+ el("rtquotes", "Y") + el("rtquotes_user", account.id));
	}

	/**
	 * 1404: "NO_SECOND_PWD" when nothing (more) is asked; otherwise a token and the 1-based positions of
	 * doc_no whose characters must be entered. A request carrying a token and an answer is checked here too.
	 */
	private static String secondPasswordQuestion(Client client, Request request) {
		Account account = accounts.get(field(request, "client_acc_code", "login_id", "user_id", "client_id", "user",
				"username", "login_name"));
		if (account == null) {
			account = client.user;
		}
		if (account == null || !account.flags.contains("second_pwd") || client.secondPwdOk) {
			return message(request, el("second_pwd_question_code", "NO_SECOND_PWD"));
		}
		String answer = field(request, "second_pwd", "second_password", "second_pwd_answer", "answer");
		if (answer != null && answer.length() > 0) {
			if (!checkSecondPassword(client, request, answer)) {
				return error(request, "E1003", "Incorrect second password");
			}
			if (client.pendingLogin != null) {
				Request login = client.pendingLogin;
				client.pendingLogin = null;
				return loggedIn(client, login, account);
			}
			return message(request, el("second_pwd_question_code", "NO_SECOND_PWD"));
		}
		int length = Math.min(account.docNo.length(), 8);
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 1; i <= length; i++) {
			positions.add(i);
		}
		Collections.shuffle(positions, random);
		positions = new ArrayList<Integer>(positions.subList(0, Math.min(3, length)));
		Collections.sort(positions);
		StringBuilder expected = new StringBuilder();
		StringBuilder text = new StringBuilder();
		for (int position : positions) {
			expected.append(account.docNo.charAt(position - 1));
			text.append(text.length() > 0 ? "," : "").append(position);
		}
		String token = "SPQ" + (nextToken++);
		client.questions.put(token, expected.toString());
		return message(request, el("doc_positions", text) + el("second_pwd_question_code", token)
				+ el("doc_len", length) + el("doc_type_eng", "HKID Card") + el("doc_type_big5", "香港身份證")
				+ el("doc_type_gb", "香港身份证")
				+ el("question_eng", "Please enter the characters of your HKID number at the marked positions")
				+ el("question_big5", "請輸入身份證號碼中標示位置的字元")
				+ el("question_gb", "请输入身份证号码中标示位置的字符"));
	}

	private static boolean checkSecondPassword(Client client, Request request, String answer) {
		String token = field(request, "second_pwd_token", "second_pwd_question_code", "login_token", "token");
		String expected = token == null ? null : client.questions.get(token);
		if (expected == null && client.questions.size() == 1) {
			expected = client.questions.values().iterator().next();
		}
		if (expected == null || !expected.equalsIgnoreCase(answer)) {
			return false;
		}
		client.questions.clear();
		client.secondPwdOk = true;
		return true;
	}

	private static String changePassword(Request request, Account account) {
		String oldPassword = field(request, "old_pwd", "old_password", "password", "pwd");
		String newPassword = field(request, "new_pwd", "new_password");
		if (!account.password.equals(oldPassword)) {
			return error(request, "E1401", "Old password is incorrect");
		}
		if (newPassword == null || newPassword.length() < 6 || newPassword.equals(oldPassword)) {
			return error(request, "E1402", "New password must have at least 6 characters and differ from the old one");
		}
		account.password = newPassword;
		account.flags.remove("force_change_pwd");
		account.flags.remove("alert_change_pwd");
		return message(request, el("status", "OK"));
	}

	private static String exchanges(Request request) {
		return message(request,
				exchange("HKEX", "Hong Kong Stock Exchange", "香港交易所", "香港交易所")
						+ exchange("SH-A", "Shanghai A Shares", "上海A股", "上海A股")
						+ exchange("SZ-A", "Shenzhen A Shares", "深圳A股", "深圳A股"));
	}

	private static String exchange(String code, String en, String tc, String sc) {
		return "<exchange>" + el("exchange_code", code) + el("name", en) + el("eng_name", en) + el("big5_name", tc)
				+ el("gb_name", sc) + el("disallow_order_input", "N") + el("disallow_order_update", "N") + "</exchange>";
	}

	private static String portfolio(Request request, Account account) {
		int language = language(request);
		StringBuilder body = new StringBuilder();
		double totalCash = 0;
		double totalAvail = 0;
		double totalMarket = 0;
		double totalPrevMarket = 0;
		double osBuy = 0;
		body.append(el("client_acc_code", account.id)).append(el("acc_type", "CASH"));
		for (Map.Entry<String, Double> cash : account.cash.entrySet()) {
			String ccy = cash.getKey();
			double rate = rate(ccy);
			double reserved = reservedCash(account, ccy);
			double todayNet = 0;
			for (Order order : orders) {
				if (order.account == account && order.stock.ccy.equals(ccy)) {
					todayNet += (order.side == 'B' ? -1 : 1) * order.execValue;
				}
			}
			body.append("<cash>").append(el("ccy", ccy)).append(el("rate", fmt(rate, 4)))
					.append(el("amt", fmt(cash.getValue(), 2))).append(el("avail_amt", fmt(cash.getValue() - reserved, 2)))
					.append(el("uncleared_amt", "0.00")).append(el("today_trade_net_amt", fmt(todayNet, 2))).append("</cash>");
			totalCash += cash.getValue() * rate;
			totalAvail += (cash.getValue() - reserved) * rate;
			osBuy += reserved * rate;
		}
		for (Map.Entry<String, Holding> entry : account.holdings.entrySet()) {
			Stock stock = stocks.get(entry.getKey());
			Holding holding = entry.getValue();
			if (stock == null || holding.qty <= 0) {
				continue;
			}
			long osSell = reservedQty(account, stock);
			long todayNet = 0;
			for (Order order : orders) {
				if (order.account == account && order.stock == stock) {
					todayNet += (order.side == 'B' ? 1 : -1) * order.execQty;
				}
			}
			double value = holding.qty * stock.prevClose;
			body.append("<product>").append(el("exchange_code", stock.exchange)).append(el("product_code", stock.code))
					.append(el("product_name", stock.names[language])).append(el("ccy", stock.ccy))
					.append(el("rate", fmt(rate(stock.ccy), 4))).append(el("qty", holding.qty))
					.append(el("avail_qty", holding.qty - osSell)).append(el("os_sell_qty", osSell))
					.append(el("uncleared_qty", 0)).append(el("today_trade_net_qty", todayNet))
					.append(el("avg_cost", fmt(holding.avgCost, 3))).append(el("loan_percent", "0"))
					.append(el("pl", fmt((stock.prevClose - holding.avgCost) * holding.qty, 2))).append("</product>");
			totalMarket += value * rate(stock.ccy);
			totalPrevMarket += value * rate(stock.ccy);
		}
		body.append(el("total_cash", fmt(totalCash, 2))).append(el("total_avail_cash", fmt(totalAvail, 2)))
				.append(el("total_uncleared_cash", "0.00")).append(el("total_mkt_value", fmt(totalMarket, 2)))
				.append(el("total_margin_value", "0.00")).append(el("total_prev_mkt_value", fmt(totalPrevMarket, 2)))
				.append(el("total_prev_margin_value", "0.00")).append(el("os_buy", fmt(osBuy, 2)))
				.append(el("used_pp", fmt(osBuy, 2))).append(el("avail_pp", fmt(totalAvail, 2)))
				.append(el("avail_pp_e", fmt(totalAvail, 2))).append(el("avail_prev_pp", fmt(totalCash, 2)))
				.append(el("avail_prev_pp_e", fmt(totalCash, 2))).append(el("max_loan_limit", "0.00"))
				.append(el("max_pp_limit", fmt(totalAvail, 2))).append(el("uncleared_cash", "0.00"))
				.append(el("uncleared_cheque", "0.00")).append(el("deposit_withdraw", "0.00"))
				.append(el("ref_portfolio", fmt(totalMarket, 2))).append(el("max_fund", fmt(totalAvail, 2)))
				.append(el("avail_ctp", fmt(totalAvail, 2))).append(el("span_init_margin", "0.00"))
				.append(el("span_maint_margin", "0.00"))
				.append("<limit>").append(el("limit_code", "TRADING_LIMIT")).append(el("limit_value", fmt(totalAvail, 2)))
				.append("</limit>");
		return message(request, body.toString());
	}

	private static String placeOrder(Request request, Account account, List<String> pushes) {
		Stock stock = findStock(field(request, "product_code", "stock_code", "code", "product", "symbol"));
		if (stock == null) {
			return error(request, "E1201", "Unknown product code");
		}
		char side = side(field(request, "bs_flag", "side", "buy_sell", "bs", "buy"));
		String type = field(request, "order_type", "type");
		type = type == null || type.length() == 0 ? "L" : type;
		double price = number(field(request, "price"));
		long qty = (long) number(field(request, "qty", "quantity", "volume"));
		if (side == 0) {
			return error(request, "E1206", "Buy or sell is missing");
		}
		String check = checkOrder(account, stock, side, type, price, qty, null);
		if (check != null) {
			return error(request, "E1202", check);
		}
		Order order = new Order();
		order.no = String.valueOf(nextOrderNo++);
		order.account = account;
		order.stock = stock;
		order.side = side;
		order.type = type;
		order.price = "A".equals(type) ? 0 : price;
		order.qty = qty;
		order.condition = field(request, "hold_release_condition", "condition", "order_condition");
		order.created = LocalDateTime.now().format(TIME);
		order.updated = order.created;
		order.action = "Add";
		order.status = "NEW";
		orders.add(order);
		match(order, pushes);
		return message(request, el("status", "OK") + el("information", "order_no=" + order.no + ",order_status="
				+ order.status));
	}

	private static String amendOrder(Request request, Account account, List<String> pushes) {
		Order order = findOrder(request, account);
		if (order == null) {
			return error(request, "E1211", "Order not found");
		}
		if (!order.isOpen()) {
			return error(request, "E1212", "Order " + order.no + " cannot be amended (" + order.status + ")");
		}
		String priceText = field(request, "price", "new_price");
		String qtyText = field(request, "qty", "quantity", "volume", "new_qty");
		double price = priceText == null ? order.price : number(priceText);
		long qty = qtyText == null ? order.qty : (long) number(qtyText);
		if (qty <= order.execQty) {
			return error(request, "E1213", "Quantity must be more than the executed quantity " + order.execQty);
		}
		String check = checkOrder(account, order.stock, order.side, order.type, price, qty - order.execQty, order);
		if (check != null) {
			return error(request, "E1214", check);
		}
		order.price = "A".equals(order.type) ? 0 : price;
		order.qty = qty;
		order.action = "Update";
		order.updated = LocalDateTime.now().format(TIME);
		match(order, pushes);
		return message(request, el("status", "OK") + el("information", "order_status=" + order.status));
	}

	private static String cancelOrder(Request request, Account account, List<String> pushes) {
		Order order = findOrder(request, account);
		if (order == null) {
			return error(request, "E1221", "Order not found");
		}
		if (!order.isOpen()) {
			return error(request, "E1222", "Order " + order.no + " cannot be cancelled (" + order.status + ")");
		}
		order.status = "CAN";
		order.action = "Cancel";
		order.updated = LocalDateTime.now().format(TIME);
		pushes.add(orderNotification(order));
		return message(request, el("status", "OK") + el("information", "order_status=CAN"));
	}

	/** Returns why the order is refused, or null. The quantity is the part still to be executed. */
	private static String checkOrder(Account account, Stock stock, char side, String type, double price, long qty,
			Order amended) {
		if (qty <= 0 || qty % stock.lotSize != 0) {
			return "Quantity must be a multiple of the lot size " + stock.lotSize;
		}
		if (!"A".equals(type) && price <= 0) {
			return "Invalid price";
		}
		if (side == 'B') {
			double reserved = reservedCash(account, stock.ccy) - (amended == null ? 0 : amended.reserved());
			double needed = ("A".equals(type) ? stock.prevClose : price) * qty;
			if (account.cash.get(stock.ccy) - reserved < needed) {
				return "Insufficient cash";
			}
		} else {
			Holding holding = account.holdings.get(stock.code);
			long reserved = reservedQty(account, stock) - (amended == null ? 0 : amended.qty - amended.execQty);
			if (holding == null || holding.qty - reserved < qty) {
				return "Insufficient holdings";
			}
		}
		return null;
	}

	/**
	 * An open order trades in full at the previous close when its price reaches it (or at once for type
	 * "A"); otherwise it stays queued as NEW. Pushes the order notification, and the trade notification.
	 */
	private static void match(Order order, List<String> pushes) {
		Stock stock = order.stock;
		boolean crosses = "A".equals(order.type) || (order.side == 'B' ? order.price >= stock.prevClose
				: order.price <= stock.prevClose);
		if (!crosses) {
			pushes.add(orderNotification(order));
			return;
		}
		long qty = order.qty - order.execQty;
		Trade trade = new Trade();
		trade.id = String.valueOf(nextTradeId++);
		trade.price = stock.prevClose;
		trade.qty = qty;
		trade.time = LocalDateTime.now().format(TIME);
		order.trades.add(trade);
		order.execQty += qty;
		order.execValue += qty * trade.price;
		order.status = "FEX";
		order.updated = trade.time;
		Account account = order.account;
		double amount = qty * trade.price;
		Holding holding = account.holdings.get(stock.code);
		if (holding == null) {
			holding = new Holding();
			account.holdings.put(stock.code, holding);
		}
		if (order.side == 'B') {
			account.cash.put(stock.ccy, account.cash.get(stock.ccy) - amount);
			holding.avgCost = (holding.avgCost * holding.qty + amount) / (holding.qty + qty);
			holding.qty += qty;
		} else {
			account.cash.put(stock.ccy, account.cash.get(stock.ccy) + amount);
			holding.qty -= qty;
		}
		pushes.add(orderNotification(order));
		pushes.add("<message type=\"trade_notification\">" + orderFields(order, false) + trades(order) + "</message>");
	}

	private static String orderNotification(Order order) {
		return "<message type=\"order_notification\">" + orderFields(order, true) + "</message>";
	}

	/** The order's own elements. create_time is left out of trade notifications (read there as a trade's). */
	private static String orderFields(Order order, boolean createTime) {
		Stock stock = order.stock;
		return el("client_acc_code", order.account.id) + el("order_no", order.no) + el("exchange_code", stock.exchange)
				+ el("product_code", stock.code) + el("bs_flag", order.side) + el("order_type", order.type)
				+ el("price", fmt(order.price, 3)) + el("qty", order.qty) + el("exec_qty", order.execQty)
				+ el("exec_price", fmt(order.execQty == 0 ? 0 : order.execValue / order.execQty, 3))
				+ el("outstand_qty", order.isOpen() ? order.qty - order.execQty : 0) + el("order_status", order.status)
				+ el("order_validity", "DAY") + (createTime ? el("create_time", order.created) : "")
				+ el("updated_time", order.updated) + el("input_channel", "MOBILE")
				+ el("last_order_action_code", order.action) + el("ccy", stock.ccy)
				+ (order.condition == null || order.condition.length() == 0 ? ""
						: el("hold_release_condition", order.condition));
	}

	private static String trades(Order order) {
		StringBuilder body = new StringBuilder();
		for (Trade trade : order.trades) {
			body.append("<trade>").append(el("trade_id", trade.id)).append(el("trade_date", trade.time.substring(0, 10)))
					.append(el("price", fmt(trade.price, 3))).append(el("qty", trade.qty))
					.append(el("create_time", trade.time)).append(el("exch_trade_ref", "X" + trade.id))
					.append(el("charge", fmt(trade.price * trade.qty * 0.0025, 2))).append("</trade>");
		}
		return body.toString();
	}

	// ---------------------------------------------------------------- helpers

	private static Order findOrder(Request request, Account account) {
		String no = field(request, "order_no", "order_ref", "orderno", "order_number", "order_id", "ref_no");
		for (Order order : orders) {
			if (order.account == account && order.no.equals(no)) {
				return order;
			}
		}
		return null;
	}

	private static Stock findStock(String code) {
		if (code == null) {
			return null;
		}
		Stock stock = stocks.get(code.trim());
		if (stock == null && code.trim().matches("\\d{1,4}")) {
			stock = stocks.get(String.format("%05d", Integer.parseInt(code.trim())));
		}
		return stock;
	}

	private static double reservedCash(Account account, String ccy) {
		double total = 0;
		for (Order order : orders) {
			if (order.account == account && order.isOpen() && order.side == 'B' && order.stock.ccy.equals(ccy)) {
				total += order.reserved();
			}
		}
		return total;
	}

	private static long reservedQty(Account account, Stock stock) {
		long total = 0;
		for (Order order : orders) {
			if (order.account == account && order.isOpen() && order.side == 'S' && order.stock == stock) {
				total += order.qty - order.execQty;
			}
		}
		return total;
	}

	private static char side(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		String text = value.trim().toUpperCase(Locale.ROOT);
		if (text.startsWith("B") || "TRUE".equals(text) || "1".equals(text)) {
			return 'B';
		}
		if (text.startsWith("S") || "FALSE".equals(text) || "0".equals(text)) {
			return 'S';
		}
		return 0;
	}

	private static double rate(String ccy) {
		return "CNY".equals(ccy) ? CNY_TO_HKD : 1.0;
	}

	/** 0 English, 1 traditional Chinese, 2 simplified Chinese, from the request's language attribute. */
	private static int language(Request request) {
		String language = request.language == null ? "" : request.language.toLowerCase(Locale.ROOT);
		if (language.contains("gb") || language.equals("sc") || language.contains("cn")) {
			return 2;
		}
		if (language.contains("big5") || language.equals("tc") || language.contains("tw") || language.contains("hk")) {
			return 1;
		}
		return 0;
	}

	private static double number(String text) {
		try {
			return text == null ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(double value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/** The first of the named leaf elements the request has (names are matched case-insensitively). */
	private static String field(Request request, String... names) {
		for (String name : names) {
			String value = request.fields.get(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	private static String message(Request request, String body) {
		return "<message type=\"" + escape(request.type) + "\" msgnum=\"" + escape(request.msgnum) + "\">" + body
				+ "</message>";
	}

	private static String error(Request request, String code, String text) {
		return message(request, el("errorCode", code) + el("error", text));
	}

	private static String el(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- model

	private static final class Request {

		String type;

		String msgnum;

		String language;

		/** Leaf element name (lower case) -> trimmed text; the first occurrence wins. */
		final Map<String, String> fields = new HashMap<String, String>();

		static Request parse(String text) {
			int end = text.indexOf('\0');
			if (end >= 0) {
				text = text.substring(0, end);
			}
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder()
						.parse(new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8)));
				Element root = document.getDocumentElement();
				Request request = new Request();
				if ("message".equals(root.getTagName())) {
					request.type = root.hasAttribute("type") ? root.getAttribute("type") : null;
					request.msgnum = root.hasAttribute("msgnum") ? root.getAttribute("msgnum") : null;
					request.language = root.getAttribute("language");
				}
				collect(root, request.fields);
				return request;
			} catch (Exception e) {
				return null;
			}
		}

		private static void collect(Element element, Map<String, String> fields) {
			NodeList children = element.getChildNodes();
			boolean leaf = true;
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child instanceof Element) {
					leaf = false;
					collect((Element) child, fields);
				}
			}
			String name = element.getTagName().toLowerCase(Locale.ROOT);
			if (leaf && !fields.containsKey(name)) {
				fields.put(name, element.getTextContent().trim());
			}
		}
	}

	private static final class Stock {
		String code;
		String[] names;
		double prevClose;
		long lotSize;
		String ccy;
		String exchange;
	}

	private static final class Holding {
		long qty;
		double avgCost;
	}

	private static final class Account {
		String id;
		String password;
		String name;
		String docNo;
		String lastLogin;
		final Map<String, Double> cash = new LinkedHashMap<String, Double>();
		final Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
		final Set<String> flags = new HashSet<String>();
	}

	private static final class Trade {
		String id;
		double price;
		long qty;
		String time;
	}

	private static final class Order {
		String no;
		Account account;
		Stock stock;
		char side;
		String type;
		double price;
		long qty;
		long execQty;
		double execValue;
		String status;
		String condition;
		String created;
		String updated;
		String action;
		final List<Trade> trades = new ArrayList<Trade>();

		boolean isOpen() {
			return "NEW".equals(status) || "WA".equals(status) || "PRO".equals(status) || "Q".equals(status)
					|| "PEX".equals(status);
		}

		double reserved() {
			return (qty - execQty) * ("A".equals(type) ? stock.prevClose : price);
		}
	}
}
