/*
 * Static helpers that several tests share: a main-looper poll, three login sequences (trading,
 * streaming, quote), teardown of streaming state, and two view-tree searches. Each login registers
 * its own listeners, waits on a bounded queue or a poll for the reply, then unregisters them, so
 * the logins can run one after another. streamLogin uses the TGT that an earlier quoteLogin leaves
 * in the session, if there is one. endStreaming clears the MessageCache singleton by reflection,
 * so the next test starts without cached feeds.
 */
package com.evvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MessageCache;
import com.evvevik.connection.RequestSender;
import com.evvevik.f.listeners.StateListener;
import com.evvevik.f.manager.SessionManager;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What several tests do alike: wait on the main looper, the logins against the stand-ins, a page 3 stand-in. */
public final class TestSupport {

	/**
	 * Only static helpers; no instances.
	 */
	private TestSupport() {
	}

	/** Stands for page 3 where the home screen is not in the page map. */
	public static class HomeMarker extends Activity {
	}

	/** Runs the main looper until the condition holds; fails after about 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of idle plus a 100 ms sleep bound the wait to about 20 s, not counting the
		// time that idling and the condition take.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle, so work posted to the main looper has run
			// before every check.
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * The trading login as the login page runs it: connect, 1101 once the session key came, the login reply; then the
	 * connection is suspended as the login leaves it for the tab screen.
	 */
	public static void tradingLogin(final String user, String password) throws Exception {
		// Capacity 5. offer drops any further reply rather than blocking the listener's thread.
		final BlockingQueue<LoginResponse> replies = new ArrayBlockingQueue<LoginResponse>(5);
		AyersInitializer.initialize();
		Config.host = "127.0.0.1";
		Config.cryptKey = "iPhone3GS".getBytes();
		Config.timeoutMillis = 5000;
		// When the message listener under 95 fires, the encoded LoginRequest is written by a
		// SendTask on its own thread, off the listener's thread.
		ListenerRegistry.getInstance().registerMessage((byte) 95, new MessageListener() {
			public void onMessage(ResponseParser sessionKey) {
				new Thread(new SendTask(ServerConnection.getInstance().getOutputStream(),
						new LoginRequest(user, Config.networkType).encode())).start();
			}
		});
		// Replies arrive as news under the same 95 and are queued for the poll below.
		ListenerRegistry.getInstance().registerNews((byte) 95, new NewsListener() {
			public void onNews(LoginResponse msg) {
				replies.offer(msg);
			}
		});
		ServerConnection.getInstance().connect();
		com.evvevik.ayers.session.RequestSender.getInstance().login(user, password, "eng", true, "Client(ANDROID): IP 127.0.0.1");
		// The test fails if no reply comes within 5 s. The reply's content is not checked.
		assertNotNull("no trading login reply", replies.poll(5, TimeUnit.SECONDS));
		ServerConnection.getInstance().suspend();
		// Both 95 listeners are removed afterwards, so a later tradingLogin can register them
		// again.
		ListenerRegistry.getInstance().unregisterMessage((byte) 95);
		ListenerRegistry.getInstance().unregisterNews((byte) 95);
	}

	/** The streaming login of ConnectTask on the primary connection. */
	public static void streamLogin() throws Exception {
		ConnectionManager.getInstance().connectPrimary();
		// The streaming login sends the quote session's TGT, as the login page does, once there is one.
		String tgt = com.evvevik.session.SessionManager.getInstance().getTgt();
		// Falls back to "tgt-1" when no quote login has set a TGT, so streamLogin works on its own
		// or after quoteLogin.
		RequestSender.sendBuyOrder(100, "demo", tgt == null ? "tgt-1" : tgt);
		// The login counts as done only once the primary connection reports that it is logged in;
		// otherwise waitFor times out after about 20 s.
		waitFor(() -> ConnectionManager.getInstance().isPrimaryLoggedIn());
	}

	/** The quote login that follows the trading login (Login 110002, Ticket 110102): the session's TGT and permissions. */
	public static void quoteLogin(String user) throws Exception {
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(5);
		// Each callback queues one word. The assertion takes the first word within 10 s, so a
		// failure, or a timeout (null), fails the test.
		SessionManager.getInstance().registerStatusListener((byte) 93, new StateListener() {
			public void onSuccess() {
				events.add("success");
			}

			public void onFailure() {
				events.add("failure");
			}
		});
		SessionManager.getInstance().login(user, "com.evvevik.brightsmart.mtrader.activity");
		assertEquals("success", events.poll(10, TimeUnit.SECONDS));
		SessionManager.getInstance().unregisterStatusListener((byte) 93);
	}

	/** Ends a tab screen's streaming session as the app's end does: its pages paused, the primary connection closed. */
	public static void endStreaming(ActivityGroup main) {
		// The child pages are paused with finishing false while the primary connection is still
		// open. The connection is closed only after that.
		main.getLocalActivityManager().dispatchPause(false);
		ConnectionManager.getInstance().closePrimary();
		// The pages' feeds stay cached for a reconnect while the app lives; a test's end is the app's end.
		try {
			// Sets the private static "instance" field to null. If the field can't be found or
			// written, the test fails with an AssertionError.
			java.lang.reflect.Field cache = MessageCache.class.getDeclaredField("instance");
			cache.setAccessible(true);
			cache.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text under the view, space-separated. */
	public static String texts(View view) {
		// Any TextView (Button and EditText included) ends the recursion. Its own children are not
		// searched, and its text gets one trailing space. For example, a group holding TextViews
		// "A" and "B" gives "A B ".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		// The instanceof test in the loop condition makes a plain View that is not a group return
		// the empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** The row's first button. */
	public static Button button(ViewGroup row) {
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			// Depth-first: a nested group is searched fully before the next sibling, so the first
			// button in layout order wins. Returns null when there is none.
			Button found = child instanceof Button ? (Button) child : child instanceof ViewGroup ? button((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
