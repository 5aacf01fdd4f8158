/*
 * Wraps a data-reset notice that holds one market ID byte, tagged with sequence 1000.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;

import java.nio.ByteBuffer;

public final class MarketResetResponse extends InboundPacket {

	private byte marketId = -1;
	
	public MarketResetResponse(byte flags, ByteBuffer buffer) {
		setFlags(flags);
		
		this.buffer = buffer;
		
		setSequence((short)1000);
		
		readBody();
	}
	
	public final byte getMarketId() {
		return this.marketId;
	}
	
	public final void readBody() {
		// With a null buffer nothing is read and marketId stays -1. toString prints a fixed header
		// instead of a looked-up response name.
		if(buffer != null) {
			this.marketId = buffer.get();
		}
	}
	
	public String toString() {
		String toReturn = "RESPONSE: DATA RESET\n";
		toReturn += "Market ID: " + this.marketId + "\n";
		return toReturn;
	}
}
