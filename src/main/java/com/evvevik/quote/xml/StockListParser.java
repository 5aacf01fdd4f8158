/*
 * Reads an XML response with SAX, building one AccountInfo per SECTOR element from the text of its
 * child elements and filing it by its code. The constructor allocates the result collections and
 * then parses at once, so the getters hold full results when construction returns; onResult hands
 * the whole parser to the registered response listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.AccountInfo;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class StockListParser extends XmlResponseHandler
{
	public StockListParser ( InputSource responseData )
	{
		super ( responseData );

		codes = new ArrayList<String> ();
		activeCodes = new ArrayList<String> ();
		stocksByCode = new HashMap<String, AccountInfo> ();

		// The collections must exist before parse runs, because the end-tag callbacks add to them.
		parse ();
	}

	@Override
	protected final void onFinished ()
	{
	}

	@Override
	public final void onResult ()
	{
		ResponseListenerRegistry.getInstance ().dispatchEvent ( this );

	}

	@Override
	public final void applyStatus ( Byte status )
	{
	}

	@Override
	protected final void readAttributes ( Attributes atts ) throws SAXException
	{
		switch ( currentTag )
		{
		case SECTOR:
			// Each SECTOR start replaces the record being filled, and the child end tags below
			// write into it.
			currentStock = new AccountInfo ();
			break;

		default:
			break;
		}
	}

	@Override
	protected final void readText ( char[] bytes, int start, int length ) throws UnsupportedEncodingException
	{
		String text = new String ( bytes, start, length );

		switch ( currentTag )
		{
		case DESP:
		case CHI_DESP:
		case CN_DESP:
		case JP_DESP:
			// The text is appended rather than assigned, since SAX may deliver one element's text
			// in several chunks.
			this.text.append ( text );
			break;
		case SECTOR_CODE:
		case SECTOR_ID:
		case IS_CCOG:
			this.text.append ( text );
			break;
		default:
			// do nothing
			break;
		}
	}

	@Override
	protected final void onEndTag () throws SAXException
	{
		switch ( currentTag )
		{
		case CN_DESP:
			currentStock.setDisplayName ( this.text.toString () );
			break;
		case SECTOR_ID:
			currentStock.setBranch ( text.toString () );
			break;
		case SECTOR_CODE:
			currentStock.setAccountId ( text.toString () );
			break;
		case DESP:
			currentStock.setAccountName ( text.toString () );
			break;
		case CHI_DESP:
			currentStock.setCurrency ( text.toString () );
			break;
		case JP_DESP:
			currentStock.setToken ( text.toString () );
			break;
		case IS_CCOG:
			// Only the exact text "1" enables the record, so "true" or " 1" leave it disabled.
			currentStock.setEnabled ( "1".equals ( text.toString () ) );
			break;
		case SECTOR:
			// codes keeps every code in document order, repeats included, while the map keeps only
			// the last record for a repeated code.
			codes.add ( currentStock.getAccountId () );
			if ( currentStock.isEnabled () )
				activeCodes.add ( currentStock.getAccountId () );
			stocksByCode.put ( currentStock.getAccountId (), currentStock );
			break;
		default:
			break;
		}
	}

	private ArrayList<String> codes = null;
	private ArrayList<String> activeCodes = null;
	private HashMap<String, AccountInfo> stocksByCode = null;

	private AccountInfo currentStock = null;

	/**
	 * Returns the parser's own list, not a copy, so callers share it with the parser.
	 */
	public final ArrayList<String> getCodes ()
	{
		return codes;
	}

	public final HashMap<String, AccountInfo> getStocksByCode ()
	{
		return stocksByCode;
	}

	public final ArrayList<String> getActiveCodes ()
	{
		return activeCodes;
	}
}
