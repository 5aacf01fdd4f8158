/*
 * Parses an XML holiday list with SAX callbacks into a two-level map of holiday records, setting
 * messageCode to 1403. Each holiday start tag creates a fresh Holiday, characters appends trimmed
 * text of exchange_code, date, tradedayonly and desc into it, and the holiday end tag files it by
 * exchange code and then by date. The constructor runs parse() at once, and an IOException or
 * SAXException ends parsing with the map as filled so far.
 */
package com.evvevik.ayers.response;

import com.evvevik.ayers.labels.Labeled;
import com.evvevik.ayers.message.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class Message1403 extends ResponseParser {

	/**
	 * Outer key is a holiday's exchange_code text, inner key its date text; a later holiday with
	 * the same pair replaces the earlier one.
	 */
	private HashMap<String, HashMap<String, Holiday>>	holidaysByExchangeAndDate	= new HashMap<String, HashMap<String, Holiday>>();

	/**
	 * The record being filled; it is replaced at each holiday start tag, so records already filed
	 * keep their values.
	 */
	private Holiday	currentHoliday;

	public Message1403(final InputSource inputSource) {

		super(inputSource);

		// Init info
		messageCode = 1403;
		current = HolidayTag.NIL;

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

			for (final HolidayTag element : HolidayTag.values()) {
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
			// The lookup returns current itself, since each label is unique.
			switch ((HolidayTag) elementHandlers.get(current.getLabel())) {
				case MESSAGE:
					readAttributes(namespaceURI, attr);
					break;
				case HOLIDAY:
					// Its four fields start empty, so the appends in characters build each value
					// from nothing.
					currentHoliday = new Holiday();
					break;
			}
		} else {
			current = HolidayTag.NIL;
		}
	}

	@Override
	public final void characters(final char[] chars, final int start, final int length) {

		if (null != current) {
			final HolidayTag element = (HolidayTag) elementHandlers.get(current.getLabel());
			// Trimming each chunk drops whitespace between elements, and also spaces at chunk
			// edges inside a value.
			final String value = new String(chars, start, length).trim();

			switch (element) {
				case EXCHANGE_CODE:
					currentHoliday.exchangeCode = currentHoliday.exchangeCode + value;
					break;
				case DATE:
					currentHoliday.date = currentHoliday.date + value;
					break;
				case TRADE_DATE_ONLY:
					currentHoliday.tradeDateOnly = currentHoliday.tradeDateOnly + value;
					break;
				case DESC:
					currentHoliday.desc = currentHoliday.desc + value;
					break;
			}
		}
	}

	@Override
	public final void endElement(final String namespaceURI, final String localName, final String qName)
			throws SAXException {

		// Only the holiday end tag files a record; other end tags leave current unchanged.
		if (elementHandlers.get(localName) == HolidayTag.HOLIDAY) {
			HashMap<String, Holiday> holidaysByDate;

			// Holidays for exchanges X, X and Y give one inner map for X holding two dates and one
			// for Y holding one, assuming the dates differ.
			if (holidaysByExchangeAndDate.containsKey(currentHoliday.exchangeCode)) {
				holidaysByDate = holidaysByExchangeAndDate.get(currentHoliday.exchangeCode);
			} else {
				holidaysByDate = new HashMap<String, Holiday>();
				holidaysByExchangeAndDate.put(currentHoliday.exchangeCode, holidaysByDate);
			}

			holidaysByDate.put(currentHoliday.date, currentHoliday);
		}
	}

	/**
	 * Holds one holiday's four text values, each set only by the appends in characters.
	 */
	public final class Holiday {
		private String	tradeDateOnly	= "";
		private String	exchangeCode	= "";
		private String	date			= "";
		private String	desc			= "";
	}

	private enum HolidayTag implements Labeled {
		NIL(""),
		MESSAGE("message"),
		HOLIDAYS("holidays"),
		HOLIDAY("holiday"),
		EXCHANGE_CODE("exchange_code"),
		DATE("date"),
		TRADE_DATE_ONLY("tradedayonly"),
		DESC("desc");

		private String	tagName;

		private HolidayTag(final String tagName) {

			this.tagName = tagName;
		}

		@Override
		public final String getLabel() {

			return tagName;
		}
	}
}
