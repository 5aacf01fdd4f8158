/*
 * Checked exception whose message names the missing required parameter.
 */
package com.evvevik.chart.error;

public final class MissingParameterException extends Exception {
	public MissingParameterException(String paramName) {
		super("Necessary parameter is missed: " + paramName);
	}
}
