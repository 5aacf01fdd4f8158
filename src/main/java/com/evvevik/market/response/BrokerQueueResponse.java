/*
 * Parses a broker-queue message for one stock into a list of broker entries held as strings. The
 * constructor picks a sequence number from the delayed and buy-side flags, then parses the buffer
 * at once. Positive wire values stay plain numbers, while negative ones become strings with a
 * side-dependent sign prefix.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BrokerQueueResponse extends InboundPacket {

	private boolean delayed = false;
	private boolean buySide = false;
	
	private int stockCode = -1;
	private short queueSize = -1;
	private ArrayList<String> brokers = null;
	
	public BrokerQueueResponse(boolean delayed, boolean buySide, byte flags, ByteBuffer buffer) {
		this.brokers = new ArrayList<String>();
		
		setFlags(flags);
		
		this.delayed = delayed;
		
		this.buySide = buySide;
		
		// There are four sequences: delayed buy 27, delayed sell 30, live buy 26 and live sell 29.
		if(this.delayed) {
			if(this.buySide) {
				setSequence((short)27);
			}
			else {
				setSequence((short)30);
			}
		}
		else {
			if(this.buySide) {
				setSequence((short)26);
			}
			else {
				setSequence((short)29);
			}
		}
		
		this.buffer = buffer;
		
		readBody();
	}
	
	public final ArrayList<String> getBrokers() {
		return this.brokers;
	}
	
	public final int getStockCode() {
		return this.stockCode;
	}
	
	public final boolean isBuySide() {
		return this.buySide;
	}
	
	public final boolean isDelayed() {
		return this.delayed;
	}
	
	public final void readBody() {
		short val;
		
		// Only live messages carry a leading type byte; delayed ones start directly with the stock
		// code.
		if(!this.delayed) {
			type = buffer.get();
		}
		
		this.stockCode = buffer.getInt();
		this.queueSize = buffer.getShort();
		
		for(short i = 0; i < this.queueSize; i++) {
			val = buffer.getShort();
			
			// A value of zero is dropped. A negative value gets "-" on the buy side and "+" on the
			// sell side, so -5 becomes "-5" for buy and "+5" for sell, while 7 stays "7".
			if(val > 0) {
				brokers.add(String.valueOf(val));
			}
			else if(val < 0) {
				if(this.buySide) {
					brokers.add("-" + Math.abs(val));
				}
				else {
					brokers.add("+" + Math.abs(val));
				}
			}
		}
	}
	
	public String toString() {
		String toReturn = "\n";
		toReturn += "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "\n";
		toReturn += "Stock Code: " + this.stockCode + "\n";
		
		toReturn += "Broker Queue: \n";

		for(String broker : this.brokers) {
			toReturn += broker + "\n";
		}
		
		return toReturn;
	}
}
