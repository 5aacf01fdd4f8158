package com.evvevik.gui.widget;

/**
 * Formats prices with two decimal places.
 */
public final class PriceFormatter {

    public static String formatTwoDecimals(String lastPrice) {
        String result = "";
        try {
            float lp = Float.parseFloat(lastPrice);

            // Uses the default locale, so the separator may be a comma. Example: "3.14159" gives
            // "3.14"; null input also ends in "".
            result = String.format("%.02f", lp);
        } catch (Exception e) {
            // unparsable input yields an empty string
        }
        return result;
    }

}
