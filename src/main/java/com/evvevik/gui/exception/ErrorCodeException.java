/*
 * Checked exception that carries only an integer error code, with no message or cause.
 */
package com.evvevik.gui.exception;

@SuppressWarnings("serial")
public final class ErrorCodeException extends Exception {
	
	private int errorCode = 0;
	public ErrorCodeException(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
}
