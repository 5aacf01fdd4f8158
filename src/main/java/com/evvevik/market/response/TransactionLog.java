/*
 * Decodes a transaction-log response in one of two layouts, chosen by the live flag, and merges
 * its ticks into the shared RecordWindow singleton. The constructor stores the flag and buffer,
 * then calls readBody. readBody parses either a page of ticks or a single live tick, adds each
 * Tick to the window, and replaces logs with the decoded result of a window query. The snapshot
 * path stores lastId as the window's page size. The live path accepts a tick only when its leading
 * int matches that stored value, so a snapshot must be processed before live ticks are accepted.
 */
package com.evvevik.market.response;

import com.evvevik.connection.RecordWindow;
import com.evvevik.g.model.Tick;
import com.evvevik.message.InboundPacket;
import com.evvevik.stream.ResponseNames;
import com.evvevik.util.codec.ObjectCodec;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The Class TransactionLog.
 */
public final class TransactionLog extends InboundPacket
{
    
    /**
     * Instantiates a new transaction log.
     * 
     * @param live
     *            the live
     * @param flags
     *            the flags
     * @param buffer
     *            the buffer
     */
    public TransactionLog(final boolean live, final byte flags, final ByteBuffer buffer)
    {
        this.setFlags(flags);
        this.live = live;
        // live must be set before readBody runs, because it picks both the sequence number here
        // and the wire layout there.
        if (!this.live)
        {
            this.setSequence((short) 33);
        }
        else
        {
            this.setSequence((short) 43);
        }
        // The buffer is assigned before readBody because parsing starts at the buffer's current
        // position and advances it.
        this.buffer = buffer;
        this.readBody();
    }
    
    private boolean live = false;
    
    /**
     * Stays null when a live packet is rejected; toString substitutes an empty map in that case.
     */
    private TreeMap<Integer, Tick> logs = null;
    
    private int lastId = -1;
    
    /**
     * startSeq, endSeq and totalCount are filled only by the snapshot layout, so they stay -1 on
     * live packets.
     */
    private int totalCount = -1;
    
    private int startSeq = -1;
    
    private int endSeq = -1;
    
    /**
     * Set false when a live packet's leading int differs from the window's stored page size; the
     * tick bytes are then left unread.
     */
    private boolean ok = true;
    
    /**
     * Gets the logs.
     * 
     * @return the logs
     */
    public final TreeMap<Integer, Tick> getLogs()
    {
        return this.logs;
    }
    
    /**
     * Checks if is live.
     * 
     * @return the live
     */
    public final boolean isLive()
    {
        return this.live;
    }
    
    /**
     * Gets the total count.
     * 
     * @return the totalCount
     */
    public final int getTotalCount()
    {
        return this.totalCount;
    }
    
    /**
     * Checks if is ok.
     * 
     * @return the ok
     */
    public final boolean isOk()
    {
        return this.ok;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.evvevik.message.InboundPacket#readBody()
     */
    @Override
    public final void readBody()
    {
        if (!this.live)
        {
            // leading short is read and discarded
            this.buffer.getShort();
            this.type = this.buffer.get();
            this.lastId = this.buffer.getInt();
            final int listSize = this.buffer.getInt();
            this.startSeq = this.buffer.getInt();
            this.endSeq = this.buffer.getInt();
            
            // This value is what the live branch later compares incoming codes against.
            RecordWindow.getInstance().setPageSize(this.lastId);
            
            // Each entry is 16 bytes: short kind, long timestamp, byte side, float price, byte
            // flag. Ids are implicit and consecutive, so with startSeq 100 and listSize 3 the
            // ticks get ids 100, 101 and 102.
            for (int i = 0; i < listSize; i++)
            {
                final Tick logs = new Tick();
                logs.setId(this.startSeq + i);
                final short id = this.buffer.getShort();
                logs.setKind(id);
                final long timestamp = this.buffer.getLong();
                logs.setTimestamp(timestamp);
                logs.setSide((char) this.buffer.get());
                logs.setPrice(this.buffer.getFloat());
                logs.setFlag((char) this.buffer.get());
                
                RecordWindow.getInstance().add(logs);
            }
            this.totalCount = this.buffer.getInt();
            // The cast throws ClassCastException at runtime if decode yields something other than
            // a TreeMap for the startSeq..endSeq range.
            this.logs = (TreeMap<Integer, Tick>) ObjectCodec.decode(RecordWindow.getInstance()
                    .between(this.startSeq, this.endSeq));
        }
        else
        {
            final int lastCode = this.buffer.getInt();
            // For example, after a snapshot with lastId 7, a live packet starting with 7 is
            // parsed, while one starting with 8 sets ok to false.
            if (RecordWindow.getInstance().getPageSize() == lastCode)
            {
                this.lastId = lastCode;
                final Tick logs = new Tick();
                // Unlike snapshot entries, live ticks carry an explicit id plus low, high and
                // volume fields, which makes 32 bytes after the code.
                final int id = this.buffer.getInt();
                logs.setId(id);
                final short kind = this.buffer.getShort();
                logs.setKind(kind);
                final long timestamp = this.buffer.getLong();
                logs.setTimestamp(timestamp);
                logs.setSide((char) this.buffer.get());
                logs.setPrice(this.buffer.getFloat());
                logs.setFlag((char) this.buffer.get());
                logs.setLow(this.buffer.getFloat());
                logs.setHigh(this.buffer.getFloat());
                logs.setVolume(this.buffer.getInt());
                
                RecordWindow.getInstance().add(logs);
                
                // logs is rebuilt from the first getState() entries of the window, the same limit
                // toString uses.
                this.logs = (TreeMap<Integer, Tick>) ObjectCodec.decode(RecordWindow.getInstance()
                        .takeFirst(RecordWindow.getInstance().getState()));
            }
            else
            {
                this.ok = false;
            }
        }
    }
    
    /**
     * Gets the start seq.
     * 
     * @return the startSeq
     */
    public final int getStartSeq()
    {
        return this.startSeq;
    }
    
    /**
     * Gets the end seq.
     * 
     * @return the endSeq
     */
    public final int getEndSeq()
    {
        return this.endSeq;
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
        output += "Transaction Log: (Total: " + this.totalCount + ")" + "\n";
        
        // TreeMap keys iterate in ascending order, so ticks are listed by increasing id.
        final Iterator<Integer> iterator = (this.logs != null ? this.logs
                : new TreeMap<Integer, Tick>()).keySet().iterator();
        int count = 0;
        while (iterator.hasNext() && (count < RecordWindow.getInstance().getState()))
        {
            final Integer key = iterator.next();
            // The side appears in parentheses only when it is not a space; price and flag are
            // joined with no separator.
            output += "" + this.logs.get(key).getKind() + " " + this.logs.get(key).getTimestamp()
                    + (this.logs.get(key).getSide() != ' ' ? "(" + this.logs.get(key).getSide()
                            + ")" : "") + " " + this.logs.get(key).getPrice()
                    + this.logs.get(key).getFlag() + "\n";
            
            count++;
        }
        
        return output;
    }
    
}
