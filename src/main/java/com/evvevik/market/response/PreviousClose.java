package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;

/**
 * The Class PreviousClose.
 */
public final class PreviousClose extends InboundPacket
{
    
    /**
     * Instantiates a new previous close.
     * 
     * @param flags
     *            the flags
     * @param buffer
     *            the buffer
     */
    public PreviousClose(final byte flags, final ByteBuffer buffer)
    {
        // The sequence is fixed at 45. The buffer must be set before readBody, which runs inside
        // the constructor.
        this.setFlags(flags);
        this.buffer = buffer;
        this.setSequence((short) 45);
        
        this.readBody();
    }
    
    private int stockCode = -1;
    
    private float previousClose = -1;
    
    /**
     * Gets the stock code.
     * 
     * @return the stockCode
     */
    public final int getStockCode()
    {
        return this.stockCode;
    }
    
    /**
     * Gets the previous close.
     * 
     * @return the previousClose
     */
    public final float getPreviousClose()
    {
        return this.previousClose;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.evvevik.message.InboundPacket#readBody()
     */
    @Override
    public final void readBody()
    {
        // The layout is a type byte, an int stock code and a float close, 9 bytes in all.
        this.type = this.buffer.get();
        this.stockCode = this.buffer.getInt();
        this.previousClose = this.buffer.getFloat();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        String output = "" + "\n";
        output += "RESPONSE: " + ResponseNames.getResponseName(this.getSequence()) + "\n";
        output += "Stock Code: " + this.stockCode + "\n";
        output += "Previous Close: " + this.previousClose + "\n";
        
        return output;
    }
}
