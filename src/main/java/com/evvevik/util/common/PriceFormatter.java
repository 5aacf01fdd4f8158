/*
 * A stateless formatter singleton. The format(type, value) overloads send Integer, Long, Short,
 * Byte and long values down the long path and everything else down the double path; String goes
 * through BigDecimal to the Number overload. Each call builds a new DecimalFormat with US symbols
 * and HALF_UP rounding, so no format object is kept between calls and the output doesn't depend on
 * the device locale. Only formatTwoDecimals uses the default locale.
 */
package com.evvevik.util.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats quote and order numbers for display. The type code picks the format:
 * <ul>
 * <li>1 stock code, zero-padded to 5 digits ("00005")</li>
 * <li>2 price, three decimals ("12.340")</li>
 * <li>3 change, signed, three decimals ("+0.050", "-0.050", "0.000")</li>
 * <li>4 change percent, signed, two decimals ("+1.25"); callers add the "%"</li>
 * <li>5 turnover, shortened with K/M/B ("123.46M")</li>
 * <li>6 volume, grouped whole number ("1,234,000")</li>
 * <li>7 bid/ask price, three decimals ("12.340")</li>
 * <li>43 index value, grouped, two decimals ("23,456.78")</li>
 * <li>44 index change, signed, grouped, two decimals ("+123.45")</li>
 * <li>45 index change percent, signed, two decimals ("+0.53"); callers add the "%"</li>
 * <li>47 index turnover / futures volume, shortened with K/M/B ("45.67B")</li>
 * </ul>
 * Any other code gives the plain value. NaN, infinite and null values give "".
 * The one-argument forms format a quantity (whole number, grouped) or a price or amount
 * (grouped, three decimals). Text taken back from these forms must have its commas removed
 * before it is parsed.
 */
public final class PriceFormatter {

	public static final int STOCK_CODE = 1;
	public static final int PRICE = 2;
	public static final int CHANGE = 3;
	public static final int CHANGE_PERCENT = 4;
	public static final int TURNOVER = 5;
	public static final int VOLUME = 6;
	public static final int BID_ASK = 7;
	public static final int INDEX_VALUE = 43;
	public static final int INDEX_CHANGE = 44;
	public static final int INDEX_CHANGE_PERCENT = 45;
	public static final int INDEX_VOLUME = 47;

	private static final PriceFormatter INSTANCE = new PriceFormatter();

	/**
	 * US symbols fix '.' as the decimal point and ',' as the grouping sign, whatever the device
	 * locale.
	 */
	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

	private PriceFormatter() {
	}

	public static PriceFormatter getInstance() {
		return INSTANCE;
	}

	/** Formats a value of the given type code (see the class comment). */
	public String format(int type, double value) {
		// Checked first, because DecimalFormat would otherwise print its NaN or infinity symbols.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "";
		}
		switch (type) {
		case STOCK_CODE:
			// The cast truncates, e.g. 5.9 gives "00005"; a negative code gives "" (see
			// formatCode).
			return formatCode((long) value);
		case PRICE:
		case BID_ASK:
			// E.g. 12.3456 rounds HALF_UP to "12.346".
			return pattern("0.000").format(value);
		case CHANGE:
			return signed(value, pattern("0.000"));
		case CHANGE_PERCENT:
		case INDEX_CHANGE_PERCENT:
			return signed(value, pattern("0.00"));
		case TURNOVER:
		case INDEX_VOLUME:
			return shorten(value);
		case VOLUME:
			return pattern("#,##0").format(value);
		case INDEX_VALUE:
			return pattern("#,##0.00").format(value);
		case INDEX_CHANGE:
			return signed(value, pattern("#,##0.00"));
		default:
			// Other codes show at most three decimals and drop trailing zeros, e.g. 2.50 gives
			// "2.5" and 3.0 gives "3".
			return pattern("0.###").format(value);
		}
	}

	/** Formats a value of the given type code; whole numbers keep their full precision. */
	public String format(int type, long value) {
		// Whole values are handled before the double path, because longs above 2^53 lose digits as
		// doubles.
		if (type == STOCK_CODE) {
			return formatCode(value);
		}
		if (type == VOLUME) {
			return pattern("#,##0").format(value);
		}
		// Every other code goes through double, e.g. TURNOVER with 1234567 gives "1.23M".
		return format(type, (double) value);
	}

	/** Formats a value of the given type code; null gives "". */
	public String format(int type, Number value) {
		if (value == null) {
			return "";
		}
		// Only these whole types keep long precision; BigDecimal, BigInteger, Float and Double
		// take the double path.
		if (value instanceof Integer || value instanceof Long || value instanceof Short
				|| value instanceof Byte) {
			return format(type, value.longValue());
		}
		return format(type, value.doubleValue());
	}

	/** Formats text holding a number with the given type code; text that is no number gives "". */
	public String format(int type, String value) {
		if (value == null) {
			return "";
		}
		try {
			// Commas are removed so text from the grouped forms parses back, e.g. " 1,234.5 "
			// becomes 1234.5; a BigDecimal is a Number, so it then takes the double path.
			return format(type, new BigDecimal(value.trim().replace(",", "")));
		} catch (NumberFormatException e) {
			// BigDecimal throws NumberFormatException on empty or non-numeric text, which gives ""
			// here.
			return "";
		}
	}

	/** Formats a quantity as a grouped whole number, e.g. 12000 gives "12,000". */
	public String format(int quantity) {
		return pattern("#,##0").format(quantity);
	}

	/** Formats a quantity as a grouped whole number; null gives "". */
	public String format(Integer quantity) {
		return quantity == null ? "" : format(quantity.intValue());
	}

	/** Formats a price or amount, grouped with three decimals, e.g. 1234.5 gives "1,234.500". */
	public String format(double price) {
		if (Double.isNaN(price) || Double.isInfinite(price)) {
			return "";
		}
		return pattern("#,##0.000").format(price);
	}

	/** Formats a price or amount, grouped with three decimals (HALF_UP); null gives "". */
	public String format(BigDecimal price) {
		if (price == null) {
			return "";
		}
		// setScale rounds the exact decimal first, e.g. 1234.0005 gives "1,234.001".
		return pattern("#,##0.000").format(price.setScale(3, RoundingMode.HALF_UP));
	}

	/**
	 * Formats number text with two decimals, e.g. "3.14159" gives "3.14". Uses the default
	 * locale, so the separator may be a comma. Text that is no number, and null, give "".
	 */
	public String formatTwoDecimals(String value) {
		String result = "";
		try {
			// parseFloat throws NullPointerException on null and NumberFormatException on bad
			// text; the catch below takes both and leaves "". A float keeps about 7 significant
			// digits, e.g. "123456.789" prints as "123456.79".
			float f = Float.parseFloat(value);
			result = String.format("%.02f", f);
		} catch (Exception e) {
			// unparsable input yields an empty string
		}
		return result;
	}

	private static String formatCode(long code) {
		if (code < 0) {
			return "";
		}
		// Codes with more than five digits print whole, e.g. 123456 gives "123456"; a negative
		// code would give "-0005" from this pattern, which the check above prevents.
		return String.format(Locale.US, "%05d", code);
	}

	private static String signed(double value, DecimalFormat format) {
		String text = format.format(value);
		// The plus sign goes only on values whose rounded text isn't all zeros, e.g. 0.0004 in
		// "0.000" gives "0.000", not "+0.000".
		if (value > 0 && !isZero(text)) {
			return "+" + text;
		}
		// DecimalFormat prints -0.0004 in "0.000" as "-0.000"; cutting the minus gives "0.000".
		if (isZero(text) && text.startsWith("-")) {
			return text.substring(1);
		}
		return text;
	}

	/**
	 * Looks for any digit 1 to 9, so signs, separators and the decimal point don't count: "-0.000"
	 * and "0.00" are both zero.
	 */
	private static boolean isZero(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '1' && c <= '9') {
				return false;
			}
		}
		return true;
	}

	/** 999 stays "999"; 1234 gives "1.23K", 1234567 "1.23M", 1234567890 "1.23B". */
	private static String shorten(double value) {
		// The thresholds use the absolute value, so negatives shorten too, e.g. -2500000 gives
		// "-2.50M".
		double abs = Math.abs(value);
		if (abs >= 1e9) {
			// Only billions are grouped, e.g. 1234567890123 gives "1,234.57B".
			return pattern("#,##0.00").format(value / 1e9) + "B";
		}
		if (abs >= 1e6) {
			return pattern("0.00").format(value / 1e6) + "M";
		}
		if (abs >= 1e3) {
			return pattern("0.00").format(value / 1e3) + "K";
		}
		// Below 1000 the value rounds HALF_UP to a whole number, so 999.5 gives "1000", without a
		// K.
		return pattern("0").format(value);
	}

	private static DecimalFormat pattern(String pattern) {
		DecimalFormat format = new DecimalFormat(pattern, SYMBOLS);
		// DecimalFormat defaults to HALF_EVEN; with HALF_UP, 2.5 in "0" gives "3" rather than "2".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format;
	}
}
