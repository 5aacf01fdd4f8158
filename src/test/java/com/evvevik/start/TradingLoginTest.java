package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.StandInsBase;
import com.evvevik.ayers.callback.MarketListener;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.ReadyListener;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.MarketResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;

import java.io.StringReader;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/**
 * The trading login as LoginRequestTask and the login page run it: connect, login details, session
 * key, 1101 (sent as LoginPage.onMessage sends it), the login reply, then 1402 exchange list; errors,
 * the second password (1404) and change password (1401).
 */
@RunWith(RobolectricTestRunner.class)
public class TradingLoginTest extends StandInsBase implements MessageListener, NewsListener, OrderListener, MarketListener, StatusListener, ReadyListener {

	/**
	 * Written by callbacks on other threads and read by next on the test thread. Capacity is 50,
	 * and add throws IllegalStateException once that many events sit unread.
	 */
	private final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(50);

	@Before
	public void register() {
		AyersInitializer.initialize();
		// The Config fields are static, so these values apply to every connection made afterwards
		// until changed. The 5000 ms timeout matches the 5-second wait in next.
		Config.host = "127.0.0.1";
		Config.cryptKey = "iPhone3GS".getBytes();
		Config.timeoutMillis = 5000;
		// Id 90 is the slot this object takes in each registry; unregister frees the same id.
		ListenerRegistry.getInstance().registerMessage((byte) 90, this);
		ListenerRegistry.getInstance().registerNews((byte) 90, this);
		ListenerRegistry.getInstance().registerOrder((byte) 90, this);
		ListenerRegistry.getInstance().registerMarket((byte) 90, this);
		ServerConnection.getInstance().registerHandler((byte) 90, this);
	}

	@After
	public void unregister() {
		ListenerRegistry.getInstance().unregisterMessage((byte) 90);
		ListenerRegistry.getInstance().unregisterNews((byte) 90);
		ListenerRegistry.getInstance().unregisterOrder((byte) 90);
		ListenerRegistry.getInstance().unregisterMarket((byte) 90);
		ServerConnection.getInstance().unregisterHandler((byte) 90);
		// The session listener is added only in the first test but is removed after every one.
		SessionManager.getInstance().removeListener(this);
		ServerConnection.getInstance().disconnect();
	}

	/**
	 * Set by login before connecting, so onMessage builds the LoginRequest for the same user when
	 * the session key arrives.
	 */
	private String user;

	private void login(String user, String password) throws Exception {
		this.user = user;
		ServerConnection.getInstance().connect();
		RequestSender.getInstance().login(user, password, "eng", true, "Client(ANDROID): IP 127.0.0.1");
	}

	/**
	 * Discards events of other types until one of the requested type arrives. For example, a
	 * "ready" string polled while waiting for a LoginResponse is dropped. Each poll waits up to 5
	 * seconds, so the test fails with "no LoginResponse came" after 5 quiet seconds, not after a
	 * fixed total.
	 */
	private <T> T next(Class<T> type) throws InterruptedException {
		while (true) {
			Object event = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + type.getSimpleName() + " came", event);
			if (type.isInstance(event)) {
				return type.cast(event);
			}
		}
	}

	@Test
	public void loginThenExchangeListMakesTheSessionReady() throws Exception {
		login("demo", "demo123");
		LoginResponse reply = next(LoginResponse.class);
		assertEquals("demo", reply.getLoginId());
		assertEquals("demo", AppConfig.getInstance().getLoginId());

		// reset and addListener run before requestAccounts, so the "ready" event can only come
		// from this request.
		SessionManager.getInstance().reset();
		SessionManager.getInstance().addListener(this);
		SessionManager.getInstance().requestAccounts();
		assertEquals("ready", next(String.class));
		assertTrue(SessionManager.getInstance().getAccounts().size() > 0);
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() throws Exception {
		login("demo", "nope");
		// The server's own reply text reaches the ErrorMessage unchanged.
		assertEquals("Invalid login ID or password", next(ErrorMessage.class).getMessage());
	}

	@Test
	public void indentedSecondPasswordQuestionKeepsLengthAndPositions() {
		// The newlines and indentation between elements must not reach the values: doc_len 8 and
		// positions 2,5,7 come out as 8 and the list [2, 5, 7].
		MarketResponse reply = new MarketResponse(new InputSource(new StringReader("<message type=\"client_second_pwd_question\">\n"
				+ "  <doc_len>8</doc_len>\n  <doc_positions>2,5,7</doc_positions>\n</message>")));
		assertEquals(8, reply.getCharCount());
		assertEquals("[2, 5, 7]", reply.getCharPositions().toString());
	}

	@Test
	public void exchangeNameKeepsTheSpacesAroundAnEntity() {
		// A SAX parser may deliver the text around &amp; as separate chunks, so the name must keep
		// the spaces on both sides of the entity.
		ExchangeListResponse list = new ExchangeListResponse(new InputSource(new StringReader("<message type=\"exchange_master\">"
				+ "<exchange><exchange_code>HKEX</exchange_code><eng_name>Hong Kong &amp; Shanghai</eng_name></exchange></message>")));
		assertEquals("Hong Kong & Shanghai", list.getExchanges().get(0).getEngName());
	}

	@Override
	public void onMessage(ResponseParser sessionKey) {
		LoginRequest request = new LoginRequest(user, Config.networkType);
		// The encoded request is written by SendTask on a new thread rather than on the callback's
		// thread.
		new Thread(new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode())).start();
	}

	@Override
	public void onNews(LoginResponse msg) {
		events.add(msg);
	}

	@Override
	public void onOrder(ErrorMessage msg) {
		events.add(msg);
	}

	@Override
	public void onMarket(MarketResponse msg) {
		events.add(msg);
	}

	/**
	 * The status callbacks put plain strings on the queue. No test here waits for them, so next
	 * discards them.
	 */
	@Override
	public void onStart2() {
		events.add("kicked");
	}

	@Override
	public void onStop2() {
		events.add("suspended");
	}

	@Override
	public void onError() {
		events.add("lost");
	}

	@Override
	public void onReady() {
		events.add("ready");
	}
}
