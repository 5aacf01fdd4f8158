/*
 * Parses an XML error reply with SAX callbacks and keeps the text of its error and errorCode
 * elements; the constructor sets messageCode to 1203 and runs parse() at once, so the object is
 * filled when it returns. An IOException or SAXException ends parsing and leaves the fields as
 * read so far. startElement picks the tag that characters appends into, and endElement clears that
 * tag and trims the values.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ErrorMessage extends ResponseParser {

	private String	status		= "";
	private String	error		= "";
	private String	errorCode	= "";

	public ErrorMessage(final InputSource inputSource) {

		super(inputSource);

		// Init info
		messageCode = 1203;
		current = ErrorResponseTag.NIL;

		try {
			parse();
		} catch (final IOException e) {
		} catch (final SAXException e) {
		}
	}

	@Override
	public final void resetState() {

		// The tag map is built only while it is still null, so repeat calls keep the first map;
		// startElement reads it with no null check, so it must exist before the first element
		// arrives.
		if (null == elementHandlers) {
			elementHandlers = new HashMap<String, Labeled>();

			for (final ErrorResponseTag element : ErrorResponseTag.values()) {
				elementHandlers.put(element.getLabel(), element);
			}
		}
	}

	@Override
	public final void startElement(	final String namespaceURI,
									final String localName,
									final String qName,
									final Attributes attributes) throws SAXException {

		if (null != elementHandlers.get(localName)) {
			current = elementHandlers.get(localName);

			// Only the message element needs work here: its attributes go to readAttributes, while
			// error and errorCode just become current so characters can route their text.
			switch ((ErrorResponseTag) current) {

				case MESSAGE:
					readAttributes(namespaceURI, attributes);
					break;
			}
		} else {
			// Unknown elements map to NIL, which matches no case in characters, so their text is
			// dropped.
			current = ErrorResponseTag.NIL;
		}
	}

	@Override
	public final void characters(final char[] chars, final int start, final int length) {

		if (null != current) {
			final ErrorResponseTag element = (ErrorResponseTag) elementHandlers.get(current.getLabel());

			// Chunks are appended whole, so spaces next to an entity stay; endElement trims the
			// values once.
			final String value = new String(chars, start, length);

			switch (element) {
				case ERROR:
					error += value;
					break;
				case ERROR_CODE:
					errorCode += value;
					break;
			}
		}
	}

	@Override
	public final void endElement(final String namespaceURI, final String localName, final String qName)
			throws SAXException {

		// Reset so whitespace between elements is not appended to the field just closed.
		current = ErrorResponseTag.NIL;
		// Both fields are trimmed at every end tag, whichever element closed; trimming again
		// changes nothing, so "  E1 " becomes "E1" and stays that way.
		error = error.trim();
		errorCode = errorCode.trim();
	}

	public final String getMessage() {

		return error;
	}

	public final String getErrorCode() {

		return errorCode;
	}

	@Override
	public final String toString() {

		return "ErrorResponse [staus=" + status + ", error=" + error + ", errorCode=" + errorCode + "]";
	}

	private enum ErrorResponseTag implements Labeled {
		NIL(""),
		MESSAGE("message"),
		ERROR("error"),
		ERROR_CODE("errorCode");

		private String	tagName;

		private ErrorResponseTag(final String tagName) {

			this.tagName = tagName;
		}

		@Override
		public final String getLabel() {

			return tagName;
		}
	}
}
