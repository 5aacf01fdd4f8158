/*
 * Checked exception with no message or fields of its own.
 */
package com.evvevik.chart.error;

public final class ChartException extends Exception {
}
