/*
 * Checked exception carrying a category byte and a status byte; status stays -1 until setStatus is
 * called.
 */
package com.evvevik.error;

public final class StatusException extends Exception {
	private byte status = (byte)-1;
	private byte category = 0;
	
	public StatusException(byte category){
		this.category = category;
	}

	/**
	 * @param status the status to set
	 */
	public final void setStatus(byte status) {
		this.status = status;
	}
	
	
}
