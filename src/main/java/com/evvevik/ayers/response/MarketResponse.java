/*
 * Parses an XML reply with SAX callbacks, setting messageCode to 1404 and keeping the text of a
 * question code, three doc type texts, three question texts, a length and a list of positions. The
 * constructor runs parse() at once; an IOException or SAXException ends parsing with fields as
 * read so far. characters appends raw text to the field for the current tag, and endElement turns
 * the doc_positions text into integers when that element closes, then clears the current tag.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class MarketResponse extends ResponseParser {

	private String			secondPwdQuestionCode	= "";
	private String			docTypeEng				= "";
	private String			docTypeBig5				= "";
	private String			docTypeGb				= "";
	private String			docPositionsText		= "";
	/**
	 * Filled only in endElement from docPositionsText; stays empty if no doc_positions element
	 * arrives.
	 */
	private ArrayList<Integer>	docPositions			= new ArrayList<Integer>();
	private String			questionEng				= "";
	private String			questionBig5			= "";
	private String			questionGb				= "";
	private String			docLen					= "";

	public MarketResponse(final InputSource inputSource) {

		super(inputSource);

		// Init info
		messageCode = 1404;
		current = SecondPwdQuestionTag.NIL;

		try {
			parse();
		} catch (final IOException e) {
		} catch (final SAXException e) {
		}
	}

	@Override
	public final void resetState() {

		if (null == elementHandlers) {
			elementHandlers = new HashMap<String, Labeled>();

			for (final SecondPwdQuestionTag element : SecondPwdQuestionTag.values()) {
				elementHandlers.put(element.getLabel(), element);
			}
		}
	}

	@Override
	public final void startElement(	final String namespaceURI,
									final String localName,
									final String qName,
									final Attributes attr) throws SAXException {

		if (null != elementHandlers.get(localName)) {
			current = elementHandlers.get(localName);

			switch ((SecondPwdQuestionTag) current) {
				case MESSAGE:
					readAttributes(namespaceURI, attr);
					break;
			}
		} else {
			// Unknown elements make current NIL, so their text matches no case and is dropped.
			current = SecondPwdQuestionTag.NIL;
		}
	}

	@Override
	public final void characters(final char[] chars, final int start, final int length) {

		if (null != current) {
			final SecondPwdQuestionTag element = (SecondPwdQuestionTag) elementHandlers.get(current.getLabel());
			// Text is not trimmed, so whitespace inside an element stays in its field. current is
			// reset at every end tag, so whitespace between elements is dropped.
			final String value = new String(chars, start, length);

			switch (element) {
				case SECOND_PWD_QUESTION_CODE:
					secondPwdQuestionCode += value;
					break;
				case DOC_TYPE_ENG:
					docTypeEng += value;
					break;
				case DOC_TYPE_BIG5:
					docTypeBig5 += value;
					break;
				case DOC_TYPE_GB:
					docTypeGb += value;
					break;
				case DOC_POSITIONS:
					docPositionsText += value;
					break;
				case DOC_LEN:
					docLen += value;
					break;
				case QUESTION_ENG:
					questionEng += value;
					break;
				case QUESTION_BIG5:
					questionBig5 += value;
					break;
				case QUESTION_GB:
					questionGb += value;
					break;
			}
		}
	}

	@Override
	public final void endElement(final String namespaceURI, final String localName, final String qName)
			throws SAXException {

		if (null != current) {
			// current is still the tag last started, so for a doc_positions element with no
			// children this is DOC_POSITIONS as it closes.
			final SecondPwdQuestionTag element = (SecondPwdQuestionTag) elementHandlers.get(current.getLabel());

			switch (element) {
				case DOC_POSITIONS:
					// The accumulated text is split on commas and each piece goes through
					// Integer.valueOf after trimming. For example, "3, 7,12" gives [3, 7, 12]. Empty
					// pieces are skipped.
					final String[] posList = docPositionsText.split(",");
					if (null != posList && posList.length > 0) {
						for (String pos : posList) {
							if (pos.trim().length() > 0) {
								// A piece that is not a whole number, such as "x" in "3,x", makes
								// Integer.valueOf throw NumberFormatException, which the
								// constructor's two catch blocks do not cover.
								docPositions.add(Integer.valueOf(pos.trim()));
							}
						}
					}
					break;
			}
		}

		current = SecondPwdQuestionTag.NIL;
	}

	/**
	 * Returns the second_pwd_question_code text.
	 */
	public final String getLoginToken() {

		return secondPwdQuestionCode;
	}

	public final String getDocTypeDefault() {

		return docTypeEng;
	}

	public final String getDocTypeFirst() {

		return docTypeBig5;
	}

	public final String getDocTypeSecond() {

		return docTypeGb;
	}

	public final ArrayList<Integer> getCharPositions() {

		// Returns the list field itself, not a copy, so changes made by a caller show in later
		// calls.
		return docPositions;
	}

	public final String getQuestionDefault() {

		return questionEng;
	}

	public final String getQuestionFirst() {

		return questionBig5;
	}

	public final String getQuestionSecond() {

		return questionGb;
	}

	/**
	 * Converts docLen with Integer.valueOf and returns 0 on any failure: "12" gives 12, while "",
	 * "abc" or " 12" give 0, since this text is never trimmed.
	 */
	public final int getCharCount() {

		int value = 0;

		try {
			value = Integer.valueOf(docLen);
		} catch (Exception ex) {
		}

		return value;
	}
	private enum SecondPwdQuestionTag implements Labeled {
		NIL(""),
		MESSAGE("message"),
		SECOND_PWD_QUESTION_CODE("second_pwd_question_code"),
		DOC_TYPE_ENG("doc_type_eng"),
		DOC_TYPE_BIG5("doc_type_big5"),
		DOC_TYPE_GB("doc_type_gb"),
		DOC_POSITIONS("doc_positions"),
		DOC_LEN("doc_len"),
		QUESTION_ENG("question_eng"),
		QUESTION_BIG5("question_big5"),
		QUESTION_GB("question_gb");

		private String	tagName;

		private SecondPwdQuestionTag(final String tagname) {

			this.tagName = tagname;
		}

		@Override
		public final String getLabel() {

			return tagName;
		}
	}
}
