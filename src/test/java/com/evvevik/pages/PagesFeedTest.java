/*
 * Exercises two network pieces behind the streaming pages without starting any activity. The forex
 * XML feed is parsed through a SAX reader into QuoteParser, and ResponseCodeChecker probes portal
 * URLs and reports through a CallbackHandler. The first test parses on the test thread from start
 * to finish. The second calls each checker's run() on the test thread, then idles the main looper
 * so the handler's posted callbacks arrive before the results are counted.
 */
package com.evvevik.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvevik.StandInsBase;
import com.evvevik.gui.streamer.brightsmart.handler.CallbackHandler;
import com.evvevik.gui.streamer.brightsmart.task.ResponseCodeChecker;
import com.evvevik.gui.streamer.fx.model.ForexQuote;
import com.evvevik.gui.streamer.fx.model.ForexQuoteSet;
import com.evvevik.gui.streamer.fx.params.QueryParams;
import com.evvevik.gui.streamer.fx.parse.xml.QuoteParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The feeds and probes under the streaming pages, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PagesFeedTest extends StandInsBase {

	/** The forex feed of one currency (page 106's query), parsed as FeedPoller does: every item with its names, bid and ask. */
	@Test
	public void forexFeedGivesEveryItemOfTheCurrency() throws Exception {
		// QuoteParser only collects data as SAX events arrive, so it must be set as the content
		// handler before parse is called; getQuotes then reads what it gathered.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		QuoteParser parser = new QuoteParser();
		reader.setContentHandler(parser);
		HttpURLConnection conn = (HttpURLConnection) new URL(QueryParams.query + "USD").openConnection();
		InputSource in = new InputSource(conn.getInputStream());
		// Setting UTF-8 on the InputSource decodes the Chinese names the same way whatever the
		// platform's default encoding is.
		in.setEncoding("UTF-8");
		reader.parse(in);

		ForexQuoteSet set = parser.getQuotes();
		assertNotNull(set.getLastUpd());
		ArrayList<ForexQuote> items = set.getForexItems();
		// The checks on index 0 and index 2 rely on the feed keeping its item order; the USD query
		// gives three items.
		assertEquals(3, items.size());
		assertEquals("US Dollar / HK Dollar", items.get(0).getNameEn());
		assertEquals("美元兌港元", items.get(0).getNameTc());
		assertEquals("美元兑港元", items.get(0).getNameCn());
		// Bid and ask arrive as strings, so both are parsed to doubles before comparing; a
		// non-numeric value throws NumberFormatException and fails the test.
		assertTrue(Double.parseDouble(items.get(0).getAsk()) > Double.parseDouble(items.get(0).getBid()));
		assertEquals("US Dollar / Yen", items.get(2).getNameEn());
	}

	/** ResponseCodeChecker probes a portal URL: 200 hands the URL on to load; anything else (no token: 404, no host) is an error. */
	@Test
	public void portalProbeTellsLoadFromError() {
		// Each callback is recorded as a pair of error flag and URL, in arrival order, so entry i
		// belongs to the i-th checker as long as the callbacks run in the order they were posted.
		final List<Object[]> results = new ArrayList<Object[]>();
		CallbackHandler handler = new CallbackHandler((error, url) -> results.add(new Object[] { error, url }));
		String page = "https://www.broker.example/portal/VendorIPO.aspx?token=a-20260101-120000-00&lang=en";
		new ResponseCodeChecker(handler, page).run();
		new ResponseCodeChecker(handler, "https://www.broker.example/portal/VendorIPO.aspx?token=nobody&lang=en").run();
		new ResponseCodeChecker(handler, "https://nohost.invalid/portal/VendorIPO.aspx").run();
		// The callbacks reach results only when the main looper runs; without this idle the list
		// would still be empty at the size check.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, results.size());
		// False means no error: the probe that answered 200 hands its URL on unchanged.
		assertFalse((Boolean) results.get(0)[0]);
		assertEquals(page, results.get(0)[1]);
		assertTrue((Boolean) results.get(1)[0]);
		assertTrue((Boolean) results.get(2)[0]);
	}
}
