package com.evvevik.market.response;

import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;

import java.nio.ByteBuffer;

/**
 * The Class StockRatios.
 */
public final class StockRatios extends InboundPacket
{
    
    /**
     * Instantiates a new stock ratios.
     * 
     * @param prefixed
     *            the prefixed
     * @param flags
     *            the flags
     * @param buffer
     *            the buffer
     */
    public StockRatios(final boolean prefixed, final byte flags, final ByteBuffer buffer)
    {
        // Field initializers run before the constructor body, so this assignment overrides the
        // default of true. It must precede readBody, which branches on it.
        this.prefixed = prefixed;
        this.setFlags(flags);
        if (this.prefixed)
        {
            // The two forms report different sequences, and toString uses the sequence to look up
            // the response name.
            this.setSequence((short) 26964);
        }
        else
        {
            this.setSequence((short) 47);
        }
        this.buffer = buffer;
        this.readBody();
    }
    
    private boolean prefixed = true;
    
    /**
     * Values stay at -1 until readBody assigns them.
     */
    private int stockCode = -1;
    
    private float marketCap = -1;
    
    private float yieldValue = -1;
    
    private float pe = -1;
    
    private float premium = -1;
    
    private float gearing = -1;
    
    private float vol30 = -1;
    
    private float vol120 = -1;
    
    private float vol250 = -1;
    
    private float stc10 = -1;
    
    private float stc14 = -1;
    
    private float stc20 = -1;
    
    private float macdShort = -1;
    
    private float macdMid = -1;
    
    private float macdLong = -1;
    
    private float sma10 = -1;
    
    private float sma20 = -1;
    
    private float sma50 = -1;
    
    private float sma100 = -1;
    
    private float sma250 = -1;
    
    private float rsi9 = -1;
    
    private float rsi10 = -1;
    
    private float rsi14 = -1;
    
    private float rsi20 = -1;
    
    private float impliedVol = -1;
    
    private float delta = -1;
    
    private float effectiveGearing = -1;
    
    private float convCost = -1;
    
    private float moneyness = -1;
    
    private int maturity = -1;
    
    /**
     * Checks if is prefixed.
     * 
     * @return the prefixed
     */
    public final boolean isPrefixed()
    {
        return this.prefixed;
    }
    
    /**
     * Gets the stock code.
     * 
     * @return the stockCode
     */
    public final int getStockCode()
    {
        return this.stockCode;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.evvevik.message.InboundPacket#readBody()
     */
    @Override
    public final void readBody()
    {
        // The prefixed form omits the leading type byte. The body is 120 bytes when prefixed (int,
        // 28 floats, int) and 121 otherwise.
        if (!this.prefixed)
        {
            this.type = this.buffer.get();
        }
        // Every value is read by position. Inserting, removing or reordering a read shifts every
        // field after it.
        this.stockCode = this.buffer.getInt();
        
        this.marketCap = this.buffer.getFloat();
        this.yieldValue = this.buffer.getFloat();
        this.pe = this.buffer.getFloat();
        this.premium = this.buffer.getFloat();
        this.gearing = this.buffer.getFloat();
        this.vol30 = this.buffer.getFloat();
        this.vol120 = this.buffer.getFloat();
        this.vol250 = this.buffer.getFloat();
        this.stc10 = this.buffer.getFloat();
        this.stc14 = this.buffer.getFloat();
        this.stc20 = this.buffer.getFloat();
        this.macdShort = this.buffer.getFloat();
        this.macdMid = this.buffer.getFloat();
        this.macdLong = this.buffer.getFloat();
        this.sma10 = this.buffer.getFloat();
        this.sma20 = this.buffer.getFloat();
        this.sma50 = this.buffer.getFloat();
        this.sma100 = this.buffer.getFloat();
        this.sma250 = this.buffer.getFloat();
        this.rsi9 = this.buffer.getFloat();
        this.rsi10 = this.buffer.getFloat();
        this.rsi14 = this.buffer.getFloat();
        this.rsi20 = this.buffer.getFloat();
        this.impliedVol = this.buffer.getFloat();
        this.delta = this.buffer.getFloat();
        this.effectiveGearing = this.buffer.getFloat();
        this.convCost = this.buffer.getFloat();
        this.moneyness = this.buffer.getFloat();
        // Maturity is the only int after the stock code; every other value is a float.
        this.maturity = this.buffer.getInt();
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
        output += "Market Cap: " + this.marketCap + "\n";
        output += "Yield: " + this.yieldValue + "\n";
        output += "PE: " + this.pe + "\n";
        output += "Premium: " + this.premium + "\n";
        output += "Gearing: " + this.gearing + "\n";
        output += "Volatility 30: " + this.vol30 + "\n";
        output += "Volatility 120: " + this.vol120 + "\n";
        output += "Volatility 250: " + this.vol250 + "\n";
        output += "STC 10: " + this.stc10 + "\n";
        output += "STC 14: " + this.stc14 + "\n";
        output += "STC 20: " + this.stc20 + "\n";
        // These labels give the periods behind macdShort, macdMid and macdLong: 8/17, 12/25 and
        // 12/26.
        output += "MACD 8 17: " + this.macdShort + "\n";
        output += "MACD 12 25: " + this.macdMid + "\n";
        output += "MACD 12 26: " + this.macdLong + "\n";
        output += "SMA 10: " + this.sma10 + "\n";
        output += "SMA 20: " + this.sma20 + "\n";
        output += "SMA 50: " + this.sma50 + "\n";
        output += "SMA 100: " + this.sma100 + "\n";
        output += "SMA 250: " + this.sma250 + "\n";
        output += "RSI 9: " + this.rsi9 + "\n";
        output += "RSI 10: " + this.rsi10 + "\n";
        output += "RSI 14: " + this.rsi14 + "\n";
        output += "RSI 20: " + this.rsi20 + "\n";
        output += "Implied Vol: " + this.impliedVol + "\n";
        output += "Delta: " + this.delta + "\n";
        output += "Effective Gearing: " + this.effectiveGearing + "\n";
        output += "Conv. Cost: " + this.convCost + "\n";
        output += "Moneyness: " + this.moneyness + "\n";
        output += "Maturity: " + this.maturity + "\n";
        
        return output;
    }
    
    /**
     * Gets the market cap.
     * 
     * @return the marketCap
     */
    public final float getMarketCap()
    {
        return this.marketCap;
    }
    
    /**
     * Gets the yield.
     * 
     * @return the yield
     */
    public final float getYield()
    {
        return this.yieldValue;
    }
    
    /**
     * Gets the pe.
     * 
     * @return the pe
     */
    public final float getPe()
    {
        return this.pe;
    }
    
    /**
     * Gets the premium.
     * 
     * @return the premium
     */
    public final float getPremium()
    {
        return this.premium;
    }
    
    /**
     * Gets the gearing.
     * 
     * @return the gearing
     */
    public final float getGearing()
    {
        return this.gearing;
    }
    
    /**
     * Gets the vol30.
     * 
     * @return the vol30
     */
    public final float getVol30()
    {
        return this.vol30;
    }
    
    /**
     * Gets the stc10.
     * 
     * @return the stc10
     */
    public final float getStc10()
    {
        return this.stc10;
    }
    
    /**
     * Gets the stc14.
     * 
     * @return the stc14
     */
    public final float getStc14()
    {
        return this.stc14;
    }
    
    /**
     * Gets the stc20.
     * 
     * @return the stc20
     */
    public final float getStc20()
    {
        return this.stc20;
    }
    
    /**
     * Gets the macd short.
     * 
     * @return the macdShort
     */
    public final float getMacdShort()
    {
        return this.macdShort;
    }
    
    /**
     * Gets the macd mid.
     * 
     * @return the macdMid
     */
    public final float getMacdMid()
    {
        return this.macdMid;
    }
    
    /**
     * Gets the sma10.
     * 
     * @return the sma10
     */
    public final float getSma10()
    {
        return this.sma10;
    }
    
    /**
     * Gets the sma20.
     * 
     * @return the sma20
     */
    public final float getSma20()
    {
        return this.sma20;
    }
    
    /**
     * Gets the sma50.
     * 
     * @return the sma50
     */
    public final float getSma50()
    {
        return this.sma50;
    }
    
    /**
     * Gets the sma100.
     * 
     * @return the sma100
     */
    public final float getSma100()
    {
        return this.sma100;
    }
    
    /**
     * Gets the sma250.
     * 
     * @return the sma250
     */
    public final float getSma250()
    {
        return this.sma250;
    }
    
    /**
     * Gets the rsi10.
     * 
     * @return the rsi10
     */
    public final float getRsi10()
    {
        return this.rsi10;
    }
    
    /**
     * Gets the rsi14.
     * 
     * @return the rsi14
     */
    public final float getRsi14()
    {
        return this.rsi14;
    }
    
    /**
     * Gets the rsi20.
     * 
     * @return the rsi20
     */
    public final float getRsi20()
    {
        return this.rsi20;
    }
    
    /**
     * Gets the implied vol.
     * 
     * @return the impliedVol
     */
    public final float getImpliedVol()
    {
        return this.impliedVol;
    }
    
    /**
     * Gets the delta.
     * 
     * @return the delta
     */
    public final float getDelta()
    {
        return this.delta;
    }
    
    /**
     * Gets the effective gearing.
     * 
     * @return the effectiveGearing
     */
    public final float getEffectiveGearing()
    {
        return this.effectiveGearing;
    }
    
    /**
     * Gets the moneyness.
     * 
     * @return the moneyness
     */
    public final float getMoneyness()
    {
        return this.moneyness;
    }
    
}
