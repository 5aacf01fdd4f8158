/*
 * Robolectric tests of three shared singletons: EventBus page registration and close notification,
 * PreferenceStore2 id handing, and PriceFormatter output codes. Each test drives the instance
 * directly, and the id test hands every id back at the end, leaving the store as it found it.
 */
package com.evvevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.store.PreferenceStore2;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

	/**
	 * An empty activity, so that showPage has a registered class to start.
	 */
	public static class PageA extends Activity {
	}

	@Test
	public void openingAPageClosesTheOtherRegisteredPages() {
		final ArrayList<Short> closed = new ArrayList<Short>();
		EventBus bus = EventBus.getInstance();
		bus.registerPage(Short.valueOf((short) 900), PageA.class);
		// 900, the page about to be opened, is given a close listener too.
		for (final short id : new short[] { 901, 902, 900 }) {
			bus.register(Short.valueOf(id), new ActivityCloseListener() {
				public void closeActivity() {
					closed.add(Short.valueOf(id));
				}
			});
		}
		// 902 is unregistered before showPage, so its listener must not be called.
		bus.unregister(Short.valueOf((short) 902));
		Activity from = Robolectric.buildActivity(Activity.class).create().get();
		bus.showPage(from, Short.valueOf((short) 900));

		assertEquals(PageA.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(closed.contains(Short.valueOf((short) 901)));
		assertFalse("the page being opened was closed", closed.contains(Short.valueOf((short) 900)));
		assertFalse("an unregistered page was closed", closed.contains(Short.valueOf((short) 902)));

		closed.clear();
		// notifyConfirmed is expected to reach every listener still registered, including 900,
		// which showPage left alone.
		bus.notifyConfirmed();
		assertTrue(closed.contains(Short.valueOf((short) 900)) && closed.contains(Short.valueOf((short) 901)));
	}

	@Test
	public void idsAreUniqueUntilReleased() {
		PreferenceStore2 ids = PreferenceStore2.getInstance();
		HashSet<Byte> held = new HashSet<Byte>();
		byte id;
		// nextId gives -1 once none are left; every id before that must be positive and not seen
		// before.
		while ((id = ids.nextId()) != -1) {
			assertTrue("id handed out twice: " + id, id > 0 && held.add(Byte.valueOf(id)));
		}
		byte some = held.iterator().next();
		ids.releaseId(some);
		// A released id is the next one handed out.
		assertEquals(some, ids.nextId());
		for (Byte each : held) {
			ids.releaseId(each.byteValue());
		}
	}

	@Test
	public void formatterCodes() {
		PriceFormatter f = PriceFormatter.getInstance();
		assertEquals("00005", f.format(1, 5L));
		assertEquals("12.346", f.format(2, 12.3456));
		assertEquals("+0.050", f.format(3, 0.05));
		assertEquals("-0.050", f.format(3, -0.05));
		// -0.0001 rounds to 0.000 and loses its sign, while -0.05 keeps its minus.
		assertEquals("0.000", f.format(3, -0.0001));
		assertEquals("+1.25", f.format(4, 1.249));
		assertEquals("123.46M", f.format(5, 123456789.0));
		assertEquals("1.23K", f.format(5, 1234.0));
		assertEquals("1,234,000", f.format(6, 1234000L));
		assertEquals("23,456.78", f.format(43, 23456.78));
		assertEquals("-123.45", f.format(44, -123.45));
		assertEquals("45.67B", f.format(47, 45670000000.0));
		// NaN gives an empty string rather than a number.
		assertEquals("", f.format(2, Double.NaN));
	}
}
