/*
 * Holds a spread type byte and a list of threshold/value pairs, and looks up the value that
 * applies to a given number. addEntry appends pairs in call order and never sorts them.
 * lookupSpread treats the first and last entries as the table's bounds, so its results assume the
 * thresholds were added in ascending order. toString prints one line per pair.
 */
package com.evvevik.d.model;

import java.util.ArrayList;
import java.util.Locale;

public final class PriceData {

    /**
     * Stays -1 until setSpreadType is called.
     */
    private byte spreadType = -1;
    private ArrayList<SpreadEntry> entries = new ArrayList();

    private final class SpreadEntry {
        private float threshold;
        private float value;
    }

    public final void addEntry(float threshold, float value) {
        SpreadEntry entry = new SpreadEntry();
        entry.threshold = threshold;
        entry.value = value;
        this.entries.add(entry);
    }

    public final void setSpreadType(byte spreadType) {
        this.spreadType = spreadType;
    }

    public final byte getSpreadType() {
        return this.spreadType;
    }

    // Looks up the spread for the input rounded to three decimals; -1 when it lies outside the table.
    public final float lookupSpread(float input, boolean ascending_order) {
        // The US locale makes String.format write a dot separator that Float.parseFloat accepts.
        // For example, 1.23449f becomes "1.234" and then 1.234f, which compares equal to a
        // threshold added as 1.234f.
        float input2 = Float.parseFloat(String.format(Locale.US, "%.3f", Float.valueOf(input)));
        if (entries == null) {
            return -1.0f;
        }
        int count = entries.size();
        if (count <= 0) {
            return -1.0f;
        }
        if (ascending_order) {
            // Ascending lookup returns the value of the first entry whose threshold is at least
            // the input. With thresholds 1, 5 and 10, an input of 3 gives the second value, 0.5
            // gives -1, and 11 falls through to -1 below the loop.
            if (input2 < entries.get(0).threshold) {
                return -1.0f;
            }
            if (input2 == entries.get(0).threshold) {
                return entries.get(0).value;
            }
            for (int i = 0; i < count; i++) {
                if (input2 <= entries.get(i).threshold) {
                    return entries.get(i).value;
                }
            }
            return -1.0f;
        }
        // Descending lookup rejects only inputs above the last threshold. An input equal to the
        // last threshold gets the last value.
        if (input2 > entries.get(count - 1).threshold) {
            return -1.0f;
        }
        if (input2 == entries.get(count - 1).threshold) {
            return entries.get(count - 1).value;
        }
        // Returns the first entry whose threshold is strictly greater. With thresholds 1, 5 and
        // 10, an input of 5 returns the third value, and an input of 0.5 returns the first value
        // rather than -1.
        for (int i = 0; i < count; i++) {
            if (input2 < entries.get(i).threshold) {
                return entries.get(i).value;
            }
        }
        return -1.0f;
    }

    @Override
    public final String toString() {
        String s = "Spread table for spread type " + ((int) this.spreadType) + "\n";
        for (SpreadEntry entry : this.entries) {
            s = s + entry.threshold + " ---> " + entry.value + "\n";
        }
        return s;
    }
}
