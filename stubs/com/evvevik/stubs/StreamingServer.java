// Stand-in for the broker's binary streaming quote server: primary and secondary TCP connections of stream/ServerConfig.
package com.evvevik.stubs;

import com.evvevik.stream.FrameMarkers;
import com.evvevik.stream.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Speaks the protocol of connection/, g/stream/, message/ and market/response/: frames of
 * FrameMarkers.startMarker, int length (whole frame), short code, body, FrameMarkers.endMarker.
 * Requests (code: body after the code) and answers:
 * 990 login (version, broker, user, tgt as int-length strings) -> 991 {action 1, result, tgt}, 999;
 * 22 quote, 25/28 buy/sell broker queue, 34/37 bid/ask queue, 31/32 transaction log (subscriptions,
 * body type byte [+ mode byte for 34/37] + int code) -> 23, 26/29, 35/38, 33 at once, then every
 * second while a client is connected 23, 26/29, 35/38 and the live log 43; 997 {short request code,
 * int code} ends a subscription; 44 -> 45 previous close; 40 -> 41 headline; 46 -> 47 ratios;
 * 100 code lists (names, brokers 400000, stocks 400001/400002, indices 400200) -> 101;
 * 102 -> 103 lot size and spread type. On accepting a primary connection 991 {action 4} (alive).
 * Answers carry the request's type byte, which the client uses to find the page's handler.
 * Data: stubs/data/stocks.csv (market HK rows), indices.csv (code 1000001 + row), futures.csv
 * (code 2000001 + row), brokers.csv, headlines.csv; base directory: system property stubs.dir.
 * Prices move from prev_close by whole spread steps, a function of the second counter and the code.
 */
public final class StreamingServer {

	static final int INDEX_BASE = 1000001;

	static final int FUTURES_BASE = 2000001;

	static final int STOCK = 0, INDEX = 1, FUTURES = 2;

	private static ServerSocket primarySocket;

	private static ServerSocket secondarySocket;

	private static Thread ticker;

	private static final List<Conn> conns = new CopyOnWriteArrayList<Conn>();

	private static Map<Integer, Sec> secs = new HashMap<Integer, Sec>();

	private static List<Sec> stockList = new ArrayList<Sec>();

	private static List<Sec> indexList = new ArrayList<Sec>();

	private static List<String[]> brokers = new ArrayList<String[]>();

	private static Map<Integer, String> headlines = new HashMap<Integer, String>();

	/** Seconds with a client connected since start(); every price is a function of it. */
	private static volatile int tick;

	private static volatile long lastPrimaryAccept;

	private StreamingServer() {
	}

	public static synchronized void start() {
		if (primarySocket != null) {
			return;
		}
		try {
			load();
			tick = 0;
			primarySocket = listen(ServerConfig.mainPort, (byte) 1);
			secondarySocket = listen(ServerConfig.backupPort, (byte) 2);
		} catch (IOException e) {
			stop();
			throw new IllegalStateException("streaming stand-in: " + e, e);
		}
		ticker = new Thread(StreamingServer::tickLoop, "streaming-stand-in-ticker");
		ticker.setDaemon(true);
		ticker.start();
	}

	public static synchronized void stop() {
		closeQuietly(primarySocket);
		closeQuietly(secondarySocket);
		primarySocket = null;
		secondarySocket = null;
		if (ticker != null) {
			ticker.interrupt();
			ticker = null;
		}
		for (Conn c : conns) {
			c.close();
		}
		conns.clear();
	}

	private static ServerSocket listen(int port, byte mode) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		StandIns.bind(server, port);
		Thread t = new Thread(() -> acceptLoop(server, mode), "streaming-stand-in-" + port);
		t.setDaemon(true);
		t.start();
		return server;
	}

	private static void acceptLoop(ServerSocket server, byte mode) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Conn c = new Conn(s, mode, s.getOutputStream());
				conns.add(c);
				Thread t = new Thread(c::run, "streaming-stand-in-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void tickLoop() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			if (conns.isEmpty()) {
				continue;
			}
			tick++;
			for (Conn c : conns) {
				c.push();
			}
		}
	}

	// ---------------------------------------------------------------- data

	static final class Sec {
		int code;
		String key;
		String[] names = new String[4];
		float prev;
		int lot;
		String currency;
		int kind;

		String name(int lang) {
			return lang == 2 ? names[2] : lang == 3 ? names[3] : names[1];
		}
	}

	private static void load() throws IOException {
		secs = new HashMap<Integer, Sec>();
		stockList = new ArrayList<Sec>();
		indexList = new ArrayList<Sec>();
		for (String[] r : csv("stocks.csv")) {
			if (r.length >= 8 && "HK".equals(r[7].trim())) {
				Sec s = sec(Integer.parseInt(r[0].trim()), r, STOCK);
				s.lot = Integer.parseInt(r[5].trim());
				s.currency = r[6].trim();
				stockList.add(s);
			}
		}
		int i = 0;
		for (String[] r : csv("indices.csv")) {
			indexList.add(sec(INDEX_BASE + i++, r, INDEX));
		}
		i = 0;
		for (String[] r : csv("futures.csv")) {
			indexList.add(sec(FUTURES_BASE + i++, r, FUTURES));
		}
		brokers = csv("brokers.csv");
		headlines = new HashMap<Integer, String>();
		for (String[] r : csv("headlines.csv")) {
			headlines.put(Integer.parseInt(r[0].trim()), r[1].trim());
		}
	}

	private static Sec sec(int code, String[] r, int kind) {
		Sec s = new Sec();
		s.code = code;
		s.key = r[0].trim();
		s.names[1] = r[1].trim();
		s.names[2] = r[2].trim();
		s.names[3] = r[3].trim();
		s.prev = Float.parseFloat(r[4].trim());
		s.lot = 1;
		s.currency = "HKD";
		s.kind = kind;
		secs.put(code, s);
		return s;
	}

	private static List<String[]> csv(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name),
				StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split(",", -1));
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- prices

	/** One price step: the HK spread table for stocks, about 0.02% for indices and futures. */
	static double step(Sec s) {
		if (s.kind != STOCK) {
			return Math.max(0.01, Math.round(s.prev * 0.0002 * 100) / 100.0);
		}
		double p = s.prev;
		return p < 0.25 ? 0.001 : p < 0.5 ? 0.005 : p < 10 ? 0.01 : p < 20 ? 0.02 : p < 100 ? 0.05
				: p < 200 ? 0.1 : p < 500 ? 0.2 : p < 1000 ? 0.5 : p < 2000 ? 1 : p < 5000 ? 2 : 5;
	}

	/** Steps away from the previous close at second t: a triangle wave between -4 and +4. */
	static int offset(Sec s, int t) {
		int p = (t + s.code) % 16;
		return p < 8 ? p - 4 : 12 - p;
	}

	static float price(Sec s, int t) {
		return (float) (Math.round((s.prev + offset(s, t) * step(s)) * 1000) / 1000.0);
	}

	static float high(Sec s, int t) {
		int max = -4;
		for (int j = 0; j <= Math.min(t, 15); j++) {
			max = Math.max(max, offset(s, j));
		}
		return (float) (Math.round((s.prev + max * step(s)) * 1000) / 1000.0);
	}

	static float low(Sec s, int t) {
		int min = 4;
		for (int j = 0; j <= Math.min(t, 15); j++) {
			min = Math.min(min, offset(s, j));
		}
		return (float) (Math.round((s.prev + min * step(s)) * 1000) / 1000.0);
	}

	/** Shares (or contracts) of the trade at second t. */
	static long tradeVolume(Sec s, int t) {
		return (long) s.lot * (1 + (t * 7 + s.code) % 10);
	}

	static long volume(Sec s, int t) {
		long v = (long) s.lot * 1000;
		for (int j = 0; j <= t; j++) {
			v += tradeVolume(s, j);
		}
		return v;
	}

	static int hhmmss() {
		LocalTime now = LocalTime.now(ZoneId.of("Asia/Hong_Kong"));
		return now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond();
	}

	// ---------------------------------------------------------------- connections

	/** A message body under construction (big-endian, like ByteBuffer on the client). */
	static final class Msg {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		Msg b(int v) throws IOException { out.writeByte(v); return this; }
		Msg s(int v) throws IOException { out.writeShort(v); return this; }
		Msg i(int v) throws IOException { out.writeInt(v); return this; }
		Msg l(long v) throws IOException { out.writeLong(v); return this; }
		Msg f(float v) throws IOException { out.writeFloat(v); return this; }
		Msg raw(byte[] v) throws IOException { out.write(v); return this; }
		/** A short length, then UTF-8 bytes. */
		Msg str(String v) throws IOException { byte[] a = v.getBytes(StandardCharsets.UTF_8); return s(a.length).raw(a); }
		byte[] done() { return bytes.toByteArray(); }
	}

	static final class Sub {
		final short request;
		final byte type;
		final int code;

		Sub(short request, byte type, int code) {
			this.request = request;
			this.type = type;
			this.code = code;
		}
	}

	static final class Conn {
		final Socket socket;
		final byte mode;
		final OutputStream out;
		final Map<String, Sub> subs = new ConcurrentHashMap<String, Sub>();

		Conn(Socket socket, byte mode, OutputStream out) {
			this.socket = socket;
			this.mode = mode;
			this.out = out;
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				if (mode == 1) {
					lastPrimaryAccept = System.currentTimeMillis();
					send(991, new Msg().b(4).b(1).b(0));
				}
				byte[] start = FrameMarkers.startMarker;
				int endLength = FrameMarkers.endMarker.length;
				while (true) {
					int b = in.read();
					if (b < 0) {
						break;
					}
					if ((byte) b != start[0] || (byte) in.read() != start[1]) {
						// Bytes outside a frame are skipped.
						continue;
					}
					int length = in.readInt();
					if (length < start.length + 4 + 2 + endLength || length > 1 << 20) {
						continue;
					}
					byte[] frame = new byte[length - start.length - 4];
					in.readFully(frame);
					handle(ByteBuffer.wrap(frame, 0, frame.length - endLength));
				}
			} catch (Exception e) {
				// The client went away or sent a broken frame: drop the connection.
			}
			close();
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}

		void send(int code, Msg body) throws IOException {
			byte[] b = body.done();
			byte[] start = FrameMarkers.startMarker;
			byte[] end = FrameMarkers.endMarker;
			ByteBuffer frame = ByteBuffer.allocate(start.length + 4 + 2 + b.length + end.length);
			frame.put(start).putInt(frame.capacity()).putShort((short) code).put(b).put(end);
			synchronized (this) {
				out.write(frame.array());
				out.flush();
			}
		}

		void handle(ByteBuffer in) throws IOException, InterruptedException {
			short code = in.getShort();
			switch (code) {
				case 990:
					login(in);
					break;
				case 22: case 25: case 28: case 44: case 40: case 46: {
					byte type = in.get();
					subscribe(code, type, in.getInt());
					break;
				}
				case 34: case 37: {
					byte type = in.get();
					in.get(); // mode
					subscribe(code, type, in.getInt());
					break;
				}
				case 31: case 32: {
					in.getShort();
					byte type = in.get();
					subscribe(code, type, in.getInt());
					break;
				}
				case 997: {
					short request = in.getShort();
					int id = in.getInt();
					subs.values().removeIf(s -> s.request == request && s.code == id);
					break;
				}
				case 100: {
					byte type = in.get();
					byte lang = in.get();
					in.getInt(); // 1 = code list, 2 = one of the 4000xx lists
					referenceData(type, lang, ints(in));
					break;
				}
				case 102: {
					byte type = in.get();
					in.getInt(); // wanted sections
					tradingInfo(type, ints(in));
					break;
				}
				default:
					break;
			}
		}

		private List<Integer> ints(ByteBuffer in) {
			int count = in.getInt();
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				ids.add(in.getInt());
			}
			return ids;
		}

		private void login(ByteBuffer in) throws IOException, InterruptedException {
			in.get(); // version
			text(in); // broker id
			String user = text(in);
			byte[] tgt = text(in).getBytes(StandardCharsets.UTF_8);
			if (mode == 2) {
				// The primary's alive message (action 4) clears the secondary login too: answer
				// the secondary only once a primary accepted at the same time has had it.
				long wait = lastPrimaryAccept + 500 - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
			Msg m = new Msg().b(1).b(user.isEmpty() ? 0 : 1);
			if (tgt.length > 0 && tgt.length <= 127) {
				m.b(tgt.length).raw(tgt);
			} else {
				m.b(0);
			}
			send(991, m);
			send(999, new Msg().i((int) (System.currentTimeMillis() / 1000)));
		}

		private String text(ByteBuffer in) {
			byte[] b = new byte[in.getInt()];
			in.get(b);
			return new String(b, StandardCharsets.UTF_8);
		}

		private void subscribe(short request, byte type, int code) throws IOException {
			Sec s = secs.get(code);
			switch (request) {
				case 44:
					if (s != null) {
						send(45, new Msg().b(type).i(code).f(s.prev));
					}
					return;
				case 40:
					if (headlines.containsKey(code)) {
						byte[] text = headlines.get(code).getBytes(StandardCharsets.UTF_8);
						send(41, new Msg().b(type).i(code).s(text.length).raw(text));
					}
					return;
				case 46:
					if (s != null) {
						// No ratio data in the data files: every figure is -1 (not available).
						Msg m = new Msg().b(type).i(code);
						for (int i = 0; i < 28; i++) {
							m.f(-1);
						}
						send(47, m.i(-1));
					}
					return;
				default:
					break;
			}
			if (s == null) {
				return;
			}
			Sub sub = new Sub(request, type, code);
			subs.put(request + "/" + type + "/" + code, sub);
			int t = tick;
			if (request == 31 || request == 32) {
				log(sub, s, t);
			} else {
				update(sub, s, t);
			}
		}

		/** Sends the answer of one subscription for second t (the live log is sent by push). */
		private void update(Sub sub, Sec s, int t) throws IOException {
			float nominal = price(s, t);
			double step = step(s);
			switch (sub.request) {
				case 22:
					send(23, new Msg().b(sub.type).i(s.code).b('N').f(high(s, t)).f(low(s, t)).f(nominal)
							.f(price(s, 0)).l(volume(s, t)).l((long) (volume(s, t) * (double) nominal))
							.f(0).l(0).i(hhmmss()));
					break;
				case 34: case 37: {
					if (s.kind != STOCK) {
						break;
					}
					boolean bid = sub.request == 34;
					Msg m = new Msg().b(sub.type).i(s.code).b(10);
					for (int i = 0; i < 10; i++) {
						double p = bid ? nominal - i * step : nominal + (i + 1) * step;
						float level = (float) (Math.round(p * 1000) / 1000.0);
						if (i == 0) {
							m.f(level);
						}
						m.f(level).l((long) s.lot * (1 + (s.code + i * 7 + t) % 20));
					}
					send(bid ? 35 : 38, m.i(hhmmss()));
					break;
				}
				case 25: case 28: {
					if (s.kind != STOCK || brokers.isEmpty()) {
						break;
					}
					List<Short> numbers = new ArrayList<Short>();
					for (String[] r : brokers) {
						for (String n : r[4].trim().split(" +")) {
							numbers.add(Short.valueOf(n));
						}
					}
					boolean buy = sub.request == 25;
					Msg m = new Msg().b(sub.type).i(s.code).s(9);
					for (int level = 1; level <= 3; level++) {
						m.s(-level);
						m.s(numbers.get((t + s.code + level * 3 + (buy ? 0 : 1)) % numbers.size()));
						m.s(numbers.get((t + s.code + level * 5 + (buy ? 2 : 3)) % numbers.size()));
					}
					send(buy ? 26 : 29, m);
					break;
				}
				default:
					break;
			}
		}

		/** The transaction log: the trades of the last 20 seconds, one a second. */
		private void log(Sub sub, Sec s, int t) throws IOException {
			int first = Math.max(0, t - 19);
			long now = System.currentTimeMillis();
			Msg m = new Msg().s(0).b(sub.type).i(s.code).i(t - first + 1).i(first).i(t);
			for (int j = first; j <= t; j++) {
				m.s(0).l(now - (t - j) * 1000L).b(side(s, j)).f(price(s, j)).b(' ');
			}
			send(33, m.i(t + 1));
		}

		private char side(Sec s, int t) {
			return t > 0 && price(s, t) < price(s, t - 1) ? 'B' : 'A';
		}

		/** Called by the ticker once a second. */
		void push() {
			try {
				int t = tick;
				Set<Integer> logged = new HashSet<Integer>();
				for (Sub sub : subs.values()) {
					Sec s = secs.get(sub.code);
					if (sub.request == 31 || sub.request == 32) {
						if (logged.add(sub.code)) {
							send(43, new Msg().i(s.code).i(t).s(0).l(System.currentTimeMillis()).b(side(s, t))
									.f(price(s, t)).b(' ').f(low(s, t)).f(high(s, t)).i((int) tradeVolume(s, t)));
						}
					} else {
						update(sub, s, t);
					}
				}
			} catch (Exception e) {
				close();
			}
		}

		private void referenceData(byte type, byte lang, List<Integer> ids) throws IOException {
			int language = lang >= 1 && lang <= 4 ? lang : 1;
			Msg entries = new Msg();
			for (int id : ids) {
				Msg e = new Msg();
				if (id == 400000) {
					e.s(brokers.size());
					for (String[] r : brokers) {
						String[] numbers = r[4].trim().split(" +");
						e.s(Integer.parseInt(r[0].trim())).b(numbers.length);
						for (String n : numbers) {
							e.s(Integer.parseInt(n));
						}
						e.str(language == 2 ? r[2] : language == 3 ? r[3] : r[1]);
					}
				} else if (id == 400001 || id == 400002) {
					e.s(stockList.size());
					for (Sec s : stockList) {
						e.i(s.code).str(s.name(language)).str(s.names[1]).b(1);
					}
				} else if (id == 400200) {
					e.s(indexList.size());
					for (Sec s : indexList) {
						e.i(s.code).str(s.key).str(s.name(language)).b(s.kind == FUTURES ? 2 : 0).b(1);
					}
				} else if (id >= 20000001 && id < 30000000) {
					// The client reads nothing after codes in this range.
					entries.i(id);
					continue;
				} else if (secs.containsKey(id)) {
					e.str(secs.get(id).name(language)).b(0);
				}
				byte[] body = e.done();
				entries.i(id).i(body.length).raw(body);
			}
			byte[] body = entries.done();
			send(101, new Msg().b(type).b(language).i(body.length).i(ids.size()).raw(body));
		}

		private void tradingInfo(byte type, List<Integer> ids) throws IOException {
			Msg m = new Msg().b(type).i(0x01).i(ids.size());
			for (int id : ids) {
				Sec s = secs.get(id);
				m.i(id);
				if (s != null && s.kind == STOCK) {
					// kind 0, currency, lot size, spread type 1 (the HK spread table)
					byte[] currency = (s.currency + "   ").substring(0, 3).getBytes(StandardCharsets.US_ASCII);
					m.i(9).b(0).raw(currency).i(s.lot).b(1);
				} else {
					m.i(0);
				}
			}
			send(103, m);
		}
	}

	private static void closeQuietly(ServerSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
