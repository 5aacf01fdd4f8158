/*
 * Turns an XML response into a list of Label records plus a total count, parsing as soon as it is
 * built. Each S element opens a record, its C and D children set that record's code and name, and
 * the record is stored when S ends; onResult then asks the registry to check its sector-name
 * listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.Label;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class QuoteXmlHandler5 extends XmlResponseHandler {

	/**
	 * Stays -1 unless TOTAL_SECTOR text parses as an integer: "12" gives 12, while "abc" throws,
	 * the exception is dropped and -1 remains.
	 */
	private int totalSector = -1;
	private ArrayList<Label> records = null;
	private Label currentRecord = null;

	public QuoteXmlHandler5(InputSource input) {
		super(input);
		// The list is created before parse() so the callbacks reached from it have a list to add
		// records to.
		records = new ArrayList<Label>();
		parse();
	}

	@Override
	protected final void onFinished() {}

	@Override
	public final void onResult() {
		ResponseListenerRegistry.getInstance().checkSectorNameListeners();
	}

	/*
	 * Starts a new record on each S tag.
	 */
	@Override
	protected final void readAttributes(Attributes attrs) throws SAXException {
		switch(currentTag) {
		case S:
			currentRecord = new Label();
			break;
		}
	}

	/*
	 * Collects the text of the TOTAL_SECTOR, C and D tags.
	 */
	@Override
	protected final void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		String str = new String(ch, start, length);

		switch(currentTag) {
		case TOTAL_SECTOR:
		case C:
			// SAX may deliver one element's text in several chunks, so each chunk is appended
			// rather than stored alone.
			text.append(str);
			break;
		case D:
			// re-decode the text's default-charset bytes as UTF-8
			String d = new String(str.getBytes(), "UTF-8");
			text.append(d);
			break;
		}
	}

	/*
	 * Stores the collected text when a tag ends.
	 */
	@Override
	protected final void onEndTag() throws SAXException {
		switch (currentTag) {
		case TOTAL_SECTOR:
			try {
				totalSector = Integer.valueOf(text.toString());
			} catch (Exception e) {}
			break;
		case S:
			// Added only at the S end tag, after its C and D children have already set the code
			// and name.
			records.add(currentRecord);
			break;
		case C:
			currentRecord.setCode(text.toString());
			break;
		case D:
			currentRecord.setName(text.toString());
			break;
		}
	}

	@Override
	public final void applyStatus(Byte status) {}
}
