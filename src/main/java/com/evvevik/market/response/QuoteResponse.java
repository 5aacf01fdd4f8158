/*
 * Decodes a quote snapshot for one stock: day high, low, open and nominal prices, volume,
 * turnover, IEP, IEV and an update time. The parsing constructor sets sequence 24 for delayed and
 * 23 for live, stores the buffer, then reads the fixed-layout body.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;

public final class QuoteResponse extends InboundPacket 
{
	private boolean delayed = true;
	
	private int stockCode = -1;
	private char nominalType = (char)0;
	private float dayHigh = -1;
	private float dayLow = -1;
	private float nominal = -1;
	private float dayOpen = -1;
	private long volume = -1;
	private long turnover = -1;
	private float iep = -1;
	private long iev = -1;
	private int lastUpdateTime = -1;        
	
	/**
	 * Leaves every field at its default, with delayed true and numbers at -1, and does no buffer
	 * reading or parsing.
	 */
	public QuoteResponse() 
	{
		
	}
	
	public QuoteResponse(boolean delayed, byte flags, ByteBuffer buffer) 
	{
		this.delayed = delayed;
		setFlags(flags);
		
		if(this.delayed) 
		{
			setSequence((short)24);
		}
		else 
		{
			setSequence((short)23);
		}
		this.buffer = buffer;
		
		readBody();
	}
	
	public final boolean isDelayed() 
	{
		return this.delayed;
	}		
	
	public final int getStockCode() 
	{
		return this.stockCode;
	}
	
	public final float getDayHigh() 
	{
		return this.dayHigh;
	}
	
	public final float getDayLow() 
	{
		return this.dayLow;
	}
	
	public final float getNominal() 
	{
		return this.nominal;
	}
	
	public final float getDayOpen() 
	{
		return this.dayOpen;
	}
	
	public final long getVolume() 
	{
		return this.volume;
	}
	
	public final long getTurnover() 
	{
		return this.turnover;
	}
	
	public final float getIep() 
	{
		return this.iep;
	}
	
	public final long getIev() 
	{
		return this.iev;
	}
	
	public final void readBody() 
	{
		
		// Live quotes carry a leading type byte. After it the body is a fixed 53 bytes: an int
		// code, a nominal-type byte, four floats, two longs, a float and a long, then an int time.
		if(!this.delayed) 
		{
			this.type = buffer.get();
		}
		
		this.stockCode = buffer.getInt();
		// The byte is sign-extended when cast to char, so wire values above 127 become chars from
		// 0xFF80 upward.
		this.nominalType = (char)buffer.get();
		this.dayHigh = buffer.getFloat();
		this.dayLow = buffer.getFloat();
		this.nominal = buffer.getFloat();
		this.dayOpen = buffer.getFloat();
		this.volume = buffer.getLong();
		this.turnover = buffer.getLong();
		this.iep = buffer.getFloat();
		this.iev = buffer.getLong();
		this.lastUpdateTime = buffer.getInt();
    }
	
	public String toString() 
	{
		String toReturn = "\n";
		toReturn += "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "[" + delayed + "]\n";
		toReturn += "Stock Code: " + stockCode + "\n";
		toReturn += "Nominal Type: " + nominalType + "\n";
		toReturn += "Day High: " + dayHigh + "\n";
		toReturn += "Day Low: " + dayLow + "\n";
		toReturn += "Nominal: " + nominal + "\n";
		toReturn += "Day Open: " + dayOpen + "\n";
		toReturn += "Volume: " + volume + "\n";
		toReturn += "Turnover: " + turnover + "\n";
		toReturn += "IEP: " + iep + "\n";
		toReturn += "IEV: " + iev + "\n";
		toReturn += "Last Update Time: " + lastUpdateTime + "\n";
		return toReturn;
	}
}
