/*
 * Decodes a free-text message for a stock: an optional type byte, the stock code, then a UTF-8
 * string prefixed by a short length. The constructor sets sequence 42 for delayed and 41 for live
 * before parsing, so the object is complete once built.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class FreeTextResponse extends InboundPacket {

	private boolean delayed = false;
	
	private String freeText = "";
	private int stockCode = -1;
	
	public FreeTextResponse(boolean delayed, byte flags, ByteBuffer buffer) {
		
		this.delayed = delayed;
		this.buffer = buffer;
		
		setFlags(flags);
		
		if(this.delayed) {
			setSequence((short)42);
		}
		else {
			setSequence((short)41);
		}
		
		readBody();
	}
	
	public final void readBody() {
		short len;
		byte[] buf = null;
		
		if(!this.delayed) {
			this.type = buffer.get();
		}
		
		this.stockCode = buffer.getInt();
		
		len = buffer.getShort();
		
		// A length of zero or below leaves freeText as the empty string rather than null.
		if(len > 0) {
			buf = new byte[len];
			
			buffer.get(buf);
			
			try {
				this.freeText = new String(buf, "UTF-8");
			}
			catch(UnsupportedEncodingException e) {
				this.freeText = "";
			}
		}
	}

	public final String getFreeText() {
		return this.freeText;
	}
	
	public final boolean isDelayed() {
		return this.delayed;
	}
	
	public final int getStockCode() {
		return this.stockCode;
	}
	
	public String toString() {
		String toReturn = "\n";
		
		toReturn += "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "\n";
		toReturn += "Stock Code: " + this.stockCode + "\n";
		toReturn += "Free Text: " + this.freeText + "\n";
		
		return toReturn;
	}
}
