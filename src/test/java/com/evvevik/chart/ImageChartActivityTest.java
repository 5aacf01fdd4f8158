/*
 * Starts ImageChartActivity under Robolectric with native graphics against StandIns. It checks the
 * chart requests the screen makes by recording every URL that HttpURLConnection passes to the
 * default CookieHandler. awaitChart polls that record for an MHImageChart request and parses its
 * query. Each test drives the UI (keypad dialog, chart taps, period and mode buttons, type picker,
 * index list, parameter editor) and then asserts on those parameters. urls is static and shared:
 * it is cleared before each screen starts, and again by openKeypad and tapChart, so each wait sees
 * only requests made after the last UI step.
 */
package com.evvevik.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.chart.image.activity.ImageChartActivity;
import com.evvevik.chart.image.config.ChartConfig;
import com.evvevik.stubs.StandIns;

import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The image chart screen as Android starts it, against the chart stand-in. The URLs the app
 * opens are read through the JVM's CookieHandler, which HttpURLConnection asks for every request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImageChartActivityTest {

	/**
	 * Copy-on-write, so connection threads can add URLs while awaitChart iterates, without a
	 * ConcurrentModificationException.
	 */
	private static final List<String> urls = new CopyOnWriteArrayList<String>();
	private ActivityController<ImageChartActivity> controller;
	private ImageChartActivity activity;

	@BeforeClass
	public static void startStandIns() {
		StandIns.startAll();
		// Installed once for the whole class. get records each URI and returns no cookies, and put
		// discards whatever the server sends.
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
	}

	@AfterClass
	public static void stopStandIns() {
		// Removes the recording handler so that it does not outlive this class.
		CookieHandler.setDefault(null);
		StandIns.stopAll();
	}

	@Before
	public void startScreen() throws Exception {
		// Cleared before the screen starts, so the request that awaitChart("sid") finds below
		// comes from this screen.
		urls.clear();
		// The caller's part: the language code (English).
		ChartConfig.getInstance().setExtraCode("0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChartActivity.class);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(ImageChartActivity.class, intent).setup();
		activity = controller.get();
		// "sid" has no "=", so any chart URL containing it matches. Each test therefore begins
		// with the first chart already requested.
		awaitChart("sid");
	}

	@After
	public void closeScreen() {
		controller.pause().stop().destroy();
	}

	@Test
	public void codeFromTheKeypadShowsTheStandInsSignedChart() throws Exception {
		Dialog keypad = openKeypad();
		keypad.findViewById(R.id.keypadButton5).performClick();
		assertEquals("5", ((TextView) keypad.findViewById(R.id.keypadDisplay)).getText().toString());
		keypad.findViewById(R.id.keypadEnter).performClick();

		Map<String, String> q = awaitChart("sid=5");
		assertTrue(urls.toString(), urls.toString().contains("/Xml/StaticInfo/GetTime.ashx"));
		// key must be the MD5, as 32 hex digits, of t placed between the two fixed strings.
		assertEquals(md5("SALT_PREFIX" + q.get("t") + "SALT_SUFFIX"), q.get("key"));
		// t must be a millisecond clock value within one minute of the test's own clock.
		assertTrue(Math.abs(Long.parseLong(q.get("t")) - System.currentTimeMillis()) < 60000);
		assertEquals("2001109", q.get("cperiod"));

		// The bitmap is matched by the requested width, so a chart shown earlier at another width
		// does not end the wait.
		Bitmap chart = awaitBitmap(Integer.parseInt(q.get("cwidth")));
		assertEquals(Integer.parseInt(q.get("cheight")), chart.getHeight());
		assertEquals(Color.WHITE, chart.getPixel(0, chart.getHeight() / 2));
		// After Enter and the chart load, the latest dialog shown must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void invalidCodeFromTheKeypadIsRefused() throws Exception {
		Dialog keypad = openKeypad();
		keypad.findViewById(R.id.keypadButton0).performClick();
		keypad.findViewById(R.id.keypadButton0).performClick();
		// A code of "00" is refused: after idling, the latest toast is the invalidCode text, and
		// no URL is opened after openKeypad cleared the list.
		keypad.findViewById(R.id.keypadEnter).performClick();
		idle(300);
		assertEquals(activity.getText(R.string.invalidCode).toString(), ShadowToast.getTextOfLatestToast());
		assertEquals(0, urls.size());
	}

	@Test
	public void chartTapTogglesSidePanelsAndPeriodButtonsChangeTheRequest() throws Exception {
		View left = activity.findViewById(R.id.sidePanelLeft);
		assertEquals(View.GONE, left.getVisibility());
		// The side panels start hidden, and a tap on the chart shows both of them.
		tapChart();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sidePanelRight).getVisibility());

		activity.findViewById(R.id.period2Button).performClick();
		// Picking a period sends a new cperiod and hides the panels again.
		assertEquals("2000203", awaitChart("cperiod=2000203").get("cperiod"));
		assertEquals(View.GONE, left.getVisibility());

		tapChart();
		activity.findViewById(R.id.period12Button).performClick();
		awaitChart("cperiod=2001210");
	}

	@Test
	public void settingsPanelModeAndTypePickerChangeTheRequest() throws Exception {
		tapChart();
		// periodButton puts its controls into chartContainer, which is why the mode and type views
		// are looked up there.
		activity.findViewById(R.id.periodButton).performClick();
		View container = activity.findViewById(R.id.chartContainer);
		container.findViewById(R.id.modeTwoButton).performClick();
		assertEquals("5", awaitChart("ctype=5").get("ctype"));

		container.findViewById(R.id.typeArrowButton).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.pickerList);
		int type9 = indexOf(list, activity.getText(R.string.typeLabel9).toString());
		// The type is selected by its position in the list. OK applies it, which changes cperiod
		// and the shown type label.
		list.performItemClick(null, type9, list.getItemIdAtPosition(type9));
		picker.findViewById(R.id.okButton).performClick();
		assertEquals("2000909", awaitChart("cperiod=2000909").get("cperiod"));
		assertEquals(activity.getText(R.string.typeLabel9).toString(),
				((TextView) container.findViewById(R.id.typeValue)).getText().toString());
	}

	@Test
	public void indexListHelpAndParameterEditorReachTheRequest() throws Exception {
		tapChart();
		activity.findViewById(R.id.settingsButton).performClick();
		View container = activity.findViewById(R.id.chartContainer);
		// settingsButton shows a view that holds scroll_view. volumeButton replaces it with
		// index_list.
		assertNotNull(container.findViewById(R.id.scroll_view));

		activity.findViewById(R.id.volumeButton).performClick();
		assertNull(container.findViewById(R.id.scroll_view));
		ListView indices = (ListView) container.findViewById(R.id.index_list);
		int hscei = indexOf(indices, activity.getText(R.string.index_hscei).toString());
		// Picking HSCEI puts it into the code input and requests its chart.
		indices.performItemClick(null, hscei, hscei);
		awaitChart("sid=HSCEI");
		assertEquals("HSCEI", ((TextView) activity.findViewById(R.id.codeInput)).getText().toString());

		activity.findViewById(R.id.periodButton).performClick();
		container.findViewById(R.id.applyButton).performClick();
		TextView p1 = (TextView) container.findViewById(R.id.param1_value);
		assertEquals("5", p1.getText().toString());
		// param1 starts at 5. The increment makes it 6, which appears as m1p1 in the request
		// checked below.
		container.findViewById(R.id.param1_increment).performClick();
		// Touching param2 opens the keypad, where 3 then 0 enters 30.
		touch(container.findViewById(R.id.param2_value));
		Dialog keypad = ShadowDialog.getLatestDialog();
		keypad.findViewById(R.id.keypadButton3).performClick();
		keypad.findViewById(R.id.keypadButton0).performClick();
		keypad.findViewById(R.id.keypadEnter).performClick();
		container.findViewById(R.id.confirm_button).performClick();

		// The wait keys on m1p2=30. mChart1 and m1p3 are then read from that same request.
		Map<String, String> q = awaitChart("m1p2=30");
		assertEquals("3", q.get("mChart1"));
		assertEquals("6", q.get("m1p1"));
		assertEquals("9", q.get("m1p3"));
	}

	@Test
	public void failedChartRequestReachesTheErrorListenersAndEndsTheWait() throws Exception {
		Dialog keypad = openKeypad();
		// The code 99999 is answered by the server with a 404, as the assertion message below
		// states.
		for (int i = 0; i < 5; i++) {
			keypad.findViewById(R.id.keypadButton9).performClick();
		}
		keypad.findViewById(R.id.keypadEnter).performClick();
		// Right after Enter, the latest dialog is the progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		awaitChart("sid=99999");
		// Polls up to 100 times, idling 50 ms each time, for the progress dialog to close.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			idle(50);
		}
		assertFalse("the progress dialog stayed up after the stand-in's 404", progress.isShowing());
		assertEquals(activity.getText(R.string.invalidCode).toString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickerRowDraggedByLongPressMovesAndKeepsItsCheck() throws Exception {
		tapChart();
		activity.findViewById(R.id.periodButton).performClick();
		activity.findViewById(R.id.chartContainer).findViewById(R.id.typeArrowButton).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.pickerList);
		idle(100);
		// Row 0's text is captured before the drag, to be found at position 2 afterwards.
		String first = list.getItemAtPosition(0).toString();
		list.performItemClick(null, 0, 0);
		View decor = picker.getWindow().getDecorView();
		int[] at = new int[2];
		list.getLocationInWindow(at);
		View row0 = list.getChildAt(0);
		// Touch points are window coordinates: the list's position plus a row's centre. y2 targets
		// row 2's centre using row 0's height.
		int x = at[0] + row0.getWidth() / 2;
		int y0 = at[1] + row0.getTop() + row0.getHeight() / 2;
		int y2 = at[1] + list.getChildAt(2).getTop() + row0.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
		// Holding for 800 ms of looper time turns the press into a long press before the move
		// arrives.
		idle(800);
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_MOVE, x, y2, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 950, MotionEvent.ACTION_UP, x, y2, 0));
		idle(100);
		// The dragged row ends up at position 2, and the checked position moves with it.
		assertEquals(first, list.getItemAtPosition(2).toString());
		assertEquals(2, list.getCheckedItemPosition());
	}

	private Dialog openKeypad() {
		touch(activity.findViewById(R.id.codeInput));
		Dialog keypad = ShadowDialog.getLatestDialog();
		assertTrue(keypad.isShowing());
		// Cleared once the keypad is showing, so the caller's awaitChart sees only requests made
		// after the keypad entry.
		urls.clear();
		return keypad;
	}

	private void tapChart() {
		View chart = activity.findViewById(R.id.chartContainer);
		// A down at (200,200) followed by an up 10 ms later acts as a tap. The URLs are then
		// cleared.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 200, 0));
		urls.clear();
	}

	private static void touch(View v) {
		// Only ACTION_DOWN is sent. The tests rely on the code input and the parameter fields
		// opening the keypad on that event alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static int indexOf(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i).toString())) {
				return i;
			}
		}
		// The AssertionError names the text that was not found.
		throw new AssertionError(text + " not in the list");
	}

	/** Waits for a chart servlet URL containing part and returns its query. */
	private static Map<String, String> awaitChart(String part) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (String u : urls) {
				// Every recorded URL is scanned each round, and the first match is returned.
				if (u.contains("/servlets/MHImageChart?") && u.contains(part)) {
					Map<String, String> q = new HashMap<String, String>();
					for (String kv : u.substring(u.indexOf('?') + 1).split("&")) {
						// Each pair is split at its first "=". Values are kept as they appear in
						// the URL.
						q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
					}
					int eq = part.indexOf('=');
					// When part has an "=", the named parameter must equal the value exactly, so
					// "cperiod=2000203" does not match cperiod=20002030. Without an "=",
					// containment is enough. For example, "sid=5" on a query "sid=5&t=..." gives q
					// with sid→5 and returns it.
					if (eq < 0 || part.substring(eq + 1).equals(q.get(part.substring(0, eq)))) {
						return q;
					}
				}
			}
			// 200 rounds of idle(50) wait about 5 s of real time and move the looper forward about
			// 10 s.
			idle(50);
		}
		throw new AssertionError("no chart request with " + part + " in " + urls);
	}

	private Bitmap awaitBitmap(int width) throws InterruptedException {
		View chart = activity.findViewById(R.id.chartContainer);
		for (int i = 0; i < 200; i++) {
			if (chart.getBackground() instanceof BitmapDrawable
					&& ((BitmapDrawable) chart.getBackground()).getBitmap().getWidth() == width) {
				return ((BitmapDrawable) chart.getBackground()).getBitmap();
			}
			idle(50);
		}
		throw new AssertionError("no chart bitmap " + width + " wide shown");
	}

	private static void idle(long millis) throws InterruptedException {
		// Sleeps half the span in real time so background threads can progress. It then advances
		// the main looper's clock by the full span, running the tasks that fall due.
		Thread.sleep(millis / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits so leading zero
		// bytes are kept.
		return String.format("%032x", new BigInteger(1, d));
	}
}
