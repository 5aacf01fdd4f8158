// Stand-in for the broker's web and XML servers: one HTTP server (port 80) and one HTTPS server (port 443) on 127.0.0.1.
package com.evvevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every host the app names resolves to 127.0.0.1 (stubs/hosts), so the request path alone picks the handler.
 * Modules register handlers with addContext; the same handler serves HTTP and HTTPS.
 * System properties: stubs.keystore (default target/stubs-keystore.jks), stubs.keystore.password (default changeit),
 * stubs.dir (default stubs), stubs.http.port / stubs.https.port (default 80 / 443), stubs.verbose (log requests).
 */
public final class WebStandIn {

	private static final Map<String, HttpHandler> CONTEXTS = new LinkedHashMap<>();
	private static final Map<HttpExchange, Map<String, String>> QUERIES = new WeakHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	private WebStandIn() {
	}

	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			SSLContext ssl = sslContext();
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "web-stand-in");
				t.setDaemon(true);
				return t;
			});
			http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubs.http.port", 80)), 64);
			https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubs.https.port", 443)), 64);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http.setExecutor(pool);
			https.setExecutor(pool);
			for (Map.Entry<String, HttpHandler> e : CONTEXTS.entrySet()) {
				http.createContext(e.getKey(), wrap(e.getValue()));
				https.createContext(e.getKey(), wrap(e.getValue()));
			}
			http.start();
			https.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("web stand-in did not start: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		http = null;
		https = null;
		pool = null;
	}

	/** Registers handler for path (prefix match, longest wins) on both servers; a later call for the same path replaces it. */
	public static synchronized void addContext(String path, HttpHandler handler) {
		boolean replace = CONTEXTS.containsKey(path);
		CONTEXTS.put(path, handler);
		if (http != null) {
			if (replace) {
				http.removeContext(path);
				https.removeContext(path);
			}
			http.createContext(path, wrap(handler));
			https.createContext(path, wrap(handler));
		}
	}

	private static HttpHandler wrap(HttpHandler handler) {
		return ex -> {
			try {
				if (Boolean.getBoolean("stubs.verbose")) {
					System.out.println("[web] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
				}
				handler.handle(ex);
			} catch (Exception e) {
				try {
					reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} catch (Exception ignored) {
					// headers already sent
				}
			} finally {
				ex.close();
				synchronized (QUERIES) {
					QUERIES.remove(ex);
				}
			}
		};
	}

	//=========================================================
	// Helpers for stand-in modules
	//=========================================================

	public static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		if (head || body == null || body.length == 0) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** The GET query merged with a urlencoded POST body (body wins); decoded as UTF-8. The body is read once; later calls get the same map. */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		// not ex.getAttribute: the JDK keeps those per context, shared by all exchanges
		synchronized (QUERIES) {
			Map<String, String> cached = QUERIES.get(ex);
			if (cached != null) {
				return cached;
			}
		}
		Map<String, String> map = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), map);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
			try (InputStream in = ex.getRequestBody()) {
				parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), map);
			}
		}
		synchronized (QUERIES) {
			QUERIES.put(ex, map);
		}
		return map;
	}

	private static void parseForm(String raw, Map<String, String> map) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// not encoded as the form rules say (e.g. a stray '%'): keep it raw
				map.put(key, value);
			}
		}
	}

	/** Rows of stubs/data/name split on ','; blank lines and lines starting with '#' are skipped. */
	public static List<String[]> csv(String dataFileName) {
		Path file = dataDir().resolve(dataFileName);
		List<String[]> rows = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String t = line.strip();
				if (t.isEmpty() || t.startsWith("#")) {
					continue;
				}
				String[] cells = line.split(",", -1);
				for (int i = 0; i < cells.length; i++) {
					cells[i] = cells[i].strip();
				}
				rows.add(cells);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data file " + file + ": " + e, e);
		}
		return rows;
	}

	public static Path dataDir() {
		return Paths.get(System.getProperty("stubs.dir", "stubs"), "data");
	}

	//=========================================================
	// TLS
	//=========================================================

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("stubs.keystore", "target/stubs-keystore.jks");
		char[] password = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
		File file = new File(path);
		if (!file.exists()) {
			makeKeystore(file, new String(password));
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Fallback when the build did not make the keystore: run the JDK's keytool with every name in stubs/hosts. */
	private static void makeKeystore(File file, String password) throws Exception {
		StringBuilder san = new StringBuilder();
		Path hosts = Paths.get(System.getProperty("stubs.dir", "stubs"), "hosts");
		for (String line : Files.readAllLines(hosts, StandardCharsets.UTF_8)) {
			String t = line.replaceAll("#.*", "").strip();
			String[] parts = t.split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				san.append("dns:").append(parts[i]).append(',');
			}
		}
		san.append("ip:127.0.0.1");
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=stubs", "-ext", "SAN=" + san, "-keystore", file.getPath(),
				"-storetype", "JKS", "-storepass", password, "-keypass", password).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed for " + file);
		}
	}
}
