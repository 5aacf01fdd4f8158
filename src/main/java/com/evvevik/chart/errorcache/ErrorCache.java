/*
 * Hands out reused exception objects instead of new ones. getMissingParameter keeps one
 * MissingParameterException per parameter name, created on first request, and getIllegalArgument
 * keeps a single IllegalArgumentException.
 */
package com.evvevik.chart.errorcache;

import com.evvevik.chart.error.ChartException;
import com.evvevik.chart.error.MissingParameterException;

import java.util.HashMap;

/**
 * <p>Cache existing exceptions, no new exception instances are created unless unseen messages</p>
 */

public final class ErrorCache {

	private static ErrorCache instance = null;

	private HashMap<String, MissingParameterException> errors = null;

	private ChartException exception = null;
	private IllegalArgumentException illegalArgument = null;
	
	public static ErrorCache getInstance() {
		if (instance == null) {
			instance = new ErrorCache();
		}
		return instance;
	}
	
	private ErrorCache() {
		errors = new HashMap<String, MissingParameterException>();
	}
	
	public final synchronized MissingParameterException getMissingParameter(String paramName) {
		// A shared instance keeps the stack trace captured when it was first built, so a later
		// throw reports that first call site.
		MissingParameterException errObj = errors.get(paramName);
		if (errObj == null) {
			errObj = new MissingParameterException (paramName);
			errors.put(paramName, errObj);
		}
		return errObj;
	}

	// Shorthand for illegal argument
	public final synchronized IllegalArgumentException getIllegalArgument() {
		if (illegalArgument == null) {
			illegalArgument = new IllegalArgumentException();
		}
		return illegalArgument;
	}
}
