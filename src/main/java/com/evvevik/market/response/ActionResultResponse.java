/*
 * Decodes an action-result message from a ByteBuffer into an action ID, a result code and an
 * optional target string. The constructor stores the flags and the buffer, then parses at once, so
 * the getters are filled as soon as construction returns.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;

public final class ActionResultResponse extends InboundPacket {

	private byte actionId = (byte)0;
	private byte result = (byte)0;
	private String tgt = null;
	
	public ActionResultResponse(byte flags, ByteBuffer buffer) {
		setFlags(flags);
		
		this.buffer = buffer;
		
		readBody();
	}
	
	public final byte getActionId() {
		return this.actionId;
	}
	
	public final byte getResult() {
		return this.result;
	}
	
	public final String getTgt() {
		return this.tgt;
	}
	
	public final void readBody() {
		byte len;
		
		this.actionId = buffer.get();
		this.result = buffer.get();
		
		// The length is a signed byte, so only values 1 to 127 produce a target string, decoded
		// with the platform default charset; otherwise tgt stays null and toString leaves out the
		// TGT line.
		len = buffer.get();
		
		if(len > 0) {
			byte[] buf = new byte[len];
			
			buffer.get(buf);
			this.tgt = new String(buf);
		}
	}
	
	public String toString() {
		String toReturn = "\n";
		toReturn += "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "\n";
		toReturn += "Action ID: " + this.actionId + "\n";
		toReturn += "Result: " + this.result + "\n";
		if(this.tgt != null) {
			toReturn += "TGT: " + this.tgt;
		}
		return toReturn;
	}
}
