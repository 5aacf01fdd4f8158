/*
 * Parses a forex quote XML feed into currency sections keyed by their code, each section holding a
 * list of quote entries, plus four feed timestamp strings. The constructor runs the parse itself.
 * readAttributes starts a new section or entry when a CURRENCY or FOREX tag opens. readText
 * gathers character data for the known tags into the inherited text buffer, and onEndTag moves
 * that buffered value into the current section, the current entry or a timestamp field. Child tags
 * therefore have to appear inside their CURRENCY or FOREX element.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.BondDetails;
import com.evvevik.model.Section;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class QuoteXmlHandler extends XmlResponseHandler
{
	private String lastUpdate = null;
	private String feedHkt = null;
	private String feedGmt = null;
	private String feedEst = null;

	// Parsed currency sections keyed by their code
	private HashMap<String, Section> itemsByKey = null;

	/**
	 * The section and entry being filled. Each is replaced when a new CURRENCY or FOREX tag opens,
	 * so a CODE or quote tag before any such opening finds null.
	 */
	private Section currentItem = null;
	private BondDetails currentEntry = null;

	// Constructor //
	public QuoteXmlHandler(InputSource source)
	{
		super(source);

		// Init objects //
		itemsByKey = new HashMap<String, Section>();

		// Parsing runs last, after itemsByKey exists, because the end-tag callbacks put finished
		// sections into it.
		parse();
	}

	@Override
	protected final void onFinished()
	{}

	@Override
	public final void onResult()
	{
		// Tells the registry's forex listeners that a result is ready.
		ResponseListenerRegistry.getInstance().checkForexListeners();
	}

	@Override
	protected final void readAttributes(Attributes attributes) throws SAXException
	{
		switch (currentTag)
		{
			case CURRENCY:
				currentItem = new Section();
				break;
			case FOREX:
				currentEntry = new BondDetails();
				break;
			default:
				break;
		}
	}

	@Override
	protected final void readText(char[] ch, int start, int length) throws UnsupportedEncodingException
	{
		// A SAX parser may deliver one element's text in several chunks, so every branch appends
		// to the buffer instead of replacing it.
		String value = new String(ch, start, length);

		switch (currentTag)
		{
			case LAST_UPD:
				text.append(value);
				break;
			case FEED_HKT:
				text.append(value);
				break;
			case FEED_GMT:
				text.append(value);
				break;
			case FEED_EST:
				text.append(value);
				break;
			case CODE:
				text.append(value);
				break;
			case SYMBOL:
				text.append(value);
				break;
			case DESP:
				text.append(value);
				break;
			case BID:
				text.append(value);
				break;
			case ASK:
				text.append(value);
				break;
			case PREV_CLOSE:
				text.append(value);
				break;
			case BID_HIGH:
				text.append(value);
				break;
			case BID_LOW:
				text.append(value);
				break;
			case ASK_HIGH:
				text.append(value);
				break;
			case ASK_LOW:
				text.append(value);
				break;
			case CHI_DESP:
				// Encodes the chunk with the platform default charset and decodes those bytes as
				// UTF-8. The other two description tags do the same.
				String tmpCHI_DESP = new String(value.getBytes(), "UTF-8");
				text.append(tmpCHI_DESP);
				break;
			case CN_DESP:
				String tmpCN_DESP = new String(value.getBytes(), "UTF-8");
				text.append(tmpCN_DESP);
				break;
			case JP_DESP:
				String tmpJP_DESP = new String(value.getBytes(), "UTF-8");
				text.append(tmpJP_DESP);
				break;
			default:
				break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException
	{
		switch (currentTag)
		{
			case LAST_UPD:
				lastUpdate = text.toString();
				break;
			case FEED_HKT:
				feedHkt = text.toString();
				break;
			case FEED_GMT:
				feedGmt = text.toString();
				break;
			case FEED_EST:
				feedEst = text.toString();
				break;
			case CURRENCY:
				// The key is the title set when CODE closed. A second section with the same code
				// replaces the first, and a section without CODE is stored under a null key.
				itemsByKey.put(currentItem.getTitle(), currentItem);
				break;
			case CODE:
				currentItem.setTitle(text.toString());
				break;
			case FOREX:
				// The finished entry is added to the enclosing section's list only when its FOREX
				// tag closes.
				currentItem.getItems().add(currentEntry);
				break;
			case SYMBOL:
				currentEntry.setSymbol(text.toString());
				break;
			case DESP:
				currentEntry.setDesp(text.toString());
				break;
			case CHI_DESP:
				currentEntry.setChiDesp(text.toString());
				break;
			case CN_DESP:
				currentEntry.setCnDesp(text.toString());
				break;
			case JP_DESP:
				currentEntry.setJpDesp(text.toString());
				break;
			// Unparsable numbers are ignored
			case BID:
				try
				{
					// For example, text "7.8" gives 7.8f. Empty or non-numeric text throws, the
					// setter is skipped, and the field keeps whatever value the entry already had.
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setBid(floatValue);
				}
				catch (Exception e)
				{}
				break;
			case ASK:
				try
				{
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setAsk(floatValue);
				}
				catch (Exception e)
				{}
				break;
			case PREV_CLOSE:
				try
				{
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setPrevClose(floatValue);
				}
				catch (Exception e)
				{}
				break;
			case BID_HIGH:
				try
				{
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setBidHigh(floatValue);
				}
				catch (Exception e)
				{}
				break;
			case BID_LOW:
				try
				{
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setBidLow(floatValue);
				}
				catch (Exception e)
				{}
				break;
			case ASK_HIGH:
				try
				{
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setAskHigh(floatValue);
				}
				catch (Exception e)
				{}
				break;
			case ASK_LOW:
				try
				{
					float floatValue = Float.valueOf(text.toString());
					currentEntry.setAskLow(floatValue);
				}
				catch (Exception e)
				{}
				break;
			default:
				break;
		}
	}

	@Override
	public final void applyStatus(Byte status)
	{

	}
}
