/*
 * Decodes a server-time message that carries a single int, tagged with sequence 999; the
 * constructor sets the flags, sequence and buffer, then reads the value.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;

public final class ServerTimeResponse extends InboundPacket {

	private int serverTime = -1;
	
	public ServerTimeResponse(byte flags, ByteBuffer buffer) {
		setFlags(flags);
		setSequence((short)999);
		
		this.buffer = buffer;
		
		readBody();
	}
	
	public final void readBody() {
		// The int is stored as read, with no conversion to a date or time zone.
		this.serverTime = buffer.getInt();
	}
	
	public String toString() {
		String toReturn = "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "\n";
		toReturn += "Server Time: " + this.serverTime + "\n";
		return toReturn;
	}
}
