/*
 * Parses a paged XML quote response into a list of Candle objects. The constructor parses straight
 * away. readAttributes starts a Candle at each QUOTE element, readText gathers character data into
 * the inherited text buffer, and onEndTag turns that text into the current Candle's fields or the
 * paging fields. onResult then notifies the registry.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.Candle;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class QuoteXmlHandler4 extends XmlResponseHandler
{
	private Candle quote;

	private String lastUpdate = null;
	private int page, pageSize, totalRecord;

	/** Parsed quote rows */
	private ArrayList<Candle> quotes = new ArrayList<Candle>();

	public QuoteXmlHandler4(InputSource source)
	{
		super(source);

		// Runs after super returns, so the quotes list initializer has already run when parsing
		// starts.
		parse();
	}

	@Override
    protected final void onFinished()
	{

	}

	@Override
	public final void onResult()
	{
		ResponseListenerRegistry.getInstance().checkSectorConstiListeners();
	}

	@Override
	protected final void readAttributes(Attributes atts) throws SAXException
	{

		switch (currentTag)
		{
		case QUOTE:
			// Child end tags arriving before any QUOTE start would find quote null.
			quote = new Candle();
			break;
		}
	}

	@Override
	protected final void readText(char[] ch, int start, int length) throws UnsupportedEncodingException
	{
		final String t = new String(ch, start, length);

		switch(currentTag)
		{
		case SYMBOL:
		case LAST:
		case CHANGE:
		case PCT_CHANGE:
		case QUOTE:
		case LAST_UPDATE:
		case PAGE:
		case PAGE_SIZE:
		case TOTAL_RECORD:
			text.append(t);
			break;
    case DESP:
      // Re-encode with the platform charset and decode as UTF-8
      String t1 = new String(t.getBytes(), "UTF-8");
      text.append(t1);
      break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException
	{
		switch(currentTag)
		{
		case SYMBOL:
			quote.setCode(text.toString());
			break;
		case DESP:
			quote.setDate(text.toString());
			break;
		case LAST:
			// LAST, CHANGE and PCT_CHANGE fill open, high and low; non-numeric or empty text
			// throws NumberFormatException.
			quote.setOpen(Float.valueOf(text.toString()));
			break;
		case CHANGE:
			quote.setHigh(Float.valueOf(text.toString()));
			break;
		case PCT_CHANGE:
			quote.setLow(Float.valueOf(text.toString()));
			break;
		case QUOTE:
			// Each Candle joins the list only once its QUOTE element closes.
			quotes.add(quote);
			break;
		case LAST_UPDATE:
			lastUpdate = text.toString();
			break;
		case PAGE:
			// Integer.parseInt throws on empty or non-integer text.
			page = Integer.parseInt(text.toString());
			break;
		case PAGE_SIZE:
			pageSize = Integer.parseInt(text.toString());
			break;
		case TOTAL_RECORD:
			totalRecord = Integer.parseInt(text.toString());
			break;
		}
	}

  @Override public final void applyStatus(Byte status) {

  }
}
