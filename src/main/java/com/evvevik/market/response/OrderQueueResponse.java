/*
 * Decodes a price-depth snapshot for one side of one stock's order book into a fixed table of ten
 * price levels. The constructor chooses the sequence from the delayed and buy-side flags,
 * allocates the table, then parses; the table must exist before readBody fills it. Callers read
 * levels by index through getPrice and getVolume, which return -1 for empty or out-of-range
 * levels.
 */
package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;

public final class OrderQueueResponse extends InboundPacket 
{
	private boolean delayed = false;
	private boolean buySide = false;
	
	private int stockCode = -1;
	private byte queueDepth = -1;
	private float bestPrice = -1;
	private Level[] levels = null;
	private int lastUpdateTime = -1;        
	
	public OrderQueueResponse(boolean delayed, boolean buySide, byte flags, ByteBuffer buffer) 
	{
		this.delayed = delayed;
		this.buySide = buySide;
		
		// The sequences are delayed buy 36, delayed sell 39, live buy 35 and live sell 38.
		if(this.delayed) 
		{
			if(this.buySide) 
			{
				setSequence((short)36);
			}
			else 
			{
				setSequence((short)39);
			}
		}
		else 
		{
			if(this.buySide) 
			{
				setSequence((short)35);
			}
			else 
			{
				setSequence((short)38);
			}
		}
		
		setFlags(flags);
		this.buffer = buffer;            
		this.levels = new Level[10];
		
		readBody();
	}
	
	public final boolean isBuySide() 
	{
		return this.buySide;
	}
	
	public final boolean isDelayed() 
	{
		return this.delayed;
	}
	
	public final int getStockCode() 
	{
		return this.stockCode;
	}
	
	public final float getBestPrice() 
	{
		return this.bestPrice;
	}
	
	/**
	 * An index outside 0 to 9 throws inside the try and the exception is swallowed, so the method
	 * returns -1 instead of failing.
	 */
	public final float getPrice(int level) 
	{
		float toReturn = -1;
		try 
		{
			toReturn = this.levels[level].price;
		}
		catch(Exception e) { }
		
		return toReturn;
	}
	
	public final long getVolume(int level) 
	{
		long toReturn = -1;
		try 
		{
			toReturn = this.levels[level].volume;
		}
		catch(Exception e) { }
		
		return toReturn;
	}
	
	public final void readBody() 
	{
		
		if(!this.delayed) 
		{
			this.type = buffer.get();
		}
		
		this.stockCode = buffer.getInt();
		this.queueDepth = buffer.get();
		this.bestPrice = buffer.getFloat();
		
		for(byte i = 0; i < 10; i++) 
		{
			Level obj = new Level();
			this.levels[i] = obj;
			
			// Only levels below queueDepth read from the buffer, a float price then a long volume,
			// 12 bytes each. With a depth of 3, levels 0 to 2 are read and levels 3 to 9 hold -1.
			if(i < this.queueDepth) 
			{
				this.levels[i].price = buffer.getFloat();
				this.levels[i].volume = buffer.getLong();
			}
			else 
			{
				this.levels[i].price = -1;
				this.levels[i].volume = -1;
			}
		}
		
		this.lastUpdateTime = buffer.getInt();        
    }
	
	public String toString() 
	{
		String toReturn = "\n";
		toReturn += "RESPONSE: " + ResponseNames.getResponseName(getSequence()) + "\n";
		toReturn += "Stock Code: " + stockCode + "\n";
		toReturn += "Best Price: " + bestPrice + "\n";
		toReturn += "Queue Depth: " + queueDepth + "\n";
		toReturn += "Order Queue: \n";
		for(int i = 0; i < this.levels.length; i++) 
		{
			toReturn += this.levels[i].volume + "(" + this.levels[i].price + ")\n";
		}
		toReturn += "Last Update Time: " + lastUpdateTime + "\n";
		return toReturn;
	}
	
	private final class Level 
	{
		private float price = -1;
		private long volume = -1;
	}
}
