/*
 * Decodes a warrant-detail response made of count entries, each an int field code followed by
 * optional sections enabled by bits of the flags2 mask. The constructor assigns the buffer and
 * calls readBody. readBody walks the entries, parses the 0x01 and 0x10 sections inline, and passes
 * bits 0x02, 0x04, 0x08 and, for field code 405001, 0x20 to helper readers. Each section that is
 * read begins with an int length and has content only when that length is positive; what follows
 * is then read by a kind byte, not by the length. All sections write into single instance fields
 * shared across entries, so after parsing the getters reflect the last entry that carried each
 * section.
 */
package com.evvevik.market.response;

import com.evvevik.g.model.IndexPair;
import com.evvevik.g.model.Sample;
import com.evvevik.message.InboundPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class WarrantDetail.
 */
public final class WarrantDetail extends InboundPacket
{
    
    /**
     * Instantiates a new warrant detail.
     * 
     * @param flags
     *            the flags
     * @param buffer
     *            the buffer
     */
    public WarrantDetail(final byte flags, final ByteBuffer buffer)
    {
        this.setFlags(flags);
        this.setSequence((short) 103);
        this.buffer = buffer;
        // readBody runs last, after the buffer is set, since it reads from the buffer's current
        // position.
        this.readBody();
    }
    
    private ArrayList<IndexPair> records;
    
    /**
     * groupA to groupE receive, in that order, the five int lists of a kind-1 groups section; each
     * stays null until a list with a positive count arrives.
     */
    private ArrayList<Integer> groupA;
    
    private ArrayList<Integer> groupB;
    
    private ArrayList<Integer> groupC;
    
    private ArrayList<Integer> groupD;
    
    private ArrayList<Integer> groupE;
    
    /**
     * Four characters taken one per byte from a kind-1 style section.
     */
    private String symbol;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.evvevik.message.InboundPacket#readBody()
     */
    @Override
    public final void readBody()
    {
        this.type = this.buffer.get();
        // flags2 is a bit mask; bits 0x01 through 0x40 are tested in ascending order for each
        // entry, and that order fixes the byte layout of an entry.
        this.flags2 = this.buffer.getInt();
        // A count of zero or less skips the loop, so only the nine header bytes (type, flags2,
        // count) are consumed.
        this.count = this.buffer.getInt();
        
        for (int i = 0; i < this.count; i++)
        {
            // fieldCode is overwritten for each entry, so getFieldCode returns the last entry's
            // code.
            this.fieldCode = this.buffer.getInt();
            if ((this.flags2 & 0x01) == 0x01)
            {
                // The length is only tested for being positive; which bytes follow is decided by
                // kind, not by len.
                final int len = this.buffer.getInt();
                if (len > 0)
                {
                    this.kind = this.buffer.get();
                    // Each byte is cast straight to char, so a byte above 0x7F sign-extends; for
                    // example, 0xE9 becomes U+FFE9.
                    this.label = "" + (char) this.buffer.get() + (char) this.buffer.get()
                            + (char) this.buffer.get();
                    this.refValue = this.buffer.getInt();
                    // Kind 1 adds four floats (16 bytes), kinds 2 and 3 add 35 bytes of reference,
                    // offset, size and scale values, and any other kind adds nothing. So after
                    // len, the section is 25 bytes for kind 1 and 44 bytes for kind 2 or 3.
                    switch (this.kind)
                    {
                        case 1:
                            this.boundLeft = this.buffer.getFloat();
                            this.boundTop = this.buffer.getFloat();
                            this.boundRight = this.buffer.getFloat();
                            this.boundBottom = this.buffer.getFloat();
                            break;
                        case 2:
                        case 3:
                            this.refCode = this.buffer.getInt();
                            this.marker = (char) this.buffer.get();
                            this.tag = "" + (char) this.buffer.get() + (char) this.buffer.get();
                            this.offsetX = this.buffer.getFloat();
                            this.offsetY = this.buffer.getFloat();
                            this.widthCode = this.buffer.getInt();
                            this.heightCode = this.buffer.getInt();
                            this.scaleA = this.buffer.getFloat();
                            this.scaleB = this.buffer.getFloat();
                            this.scaleC = this.buffer.getFloat();
                            break;
                        default:
                            break;
                    }
                    // The suffix byte is read for every kind, including unknown ones.
                    this.suffix = this.buffer.get();
                }
            }
            
            if ((this.flags2 & 0x02) == 0x02)
            {
                // this.buffer is passed in, so the helpers advance the same position the loop
                // continues from.
                this.readStyle(this.buffer);
            }
            
            if ((this.flags2 & 0x04) == 0x04)
            {
                this.readGroups(this.buffer);
            }
            
            if ((this.flags2 & 0x08) == 0x08)
            {
                this.readTicks(this.buffer);
            }
            
            if ((this.flags2 & 0x10) == 0x10)
            {
                final int len = this.buffer.getInt();
                if (len > 0)
                {
                    // The three maps are created on first use and cleared on later entries, so
                    // they hold only the values of the most recent 0x10 section.
                    this.kind = this.buffer.get();
                    if (this.priceMapA == null)
                    {
                        this.priceMapA = new HashMap<Integer, Float>();
                    }
                    else
                    {
                        this.priceMapA.clear();
                    }
                    
                    if (this.priceMapB == null)
                    {
                        this.priceMapB = new HashMap<Integer, Float>();
                    }
                    else
                    {
                        this.priceMapB.clear();
                    }
                    
                    if (this.priceMapC == null)
                    {
                        this.priceMapC = new HashMap<Integer, Float>();
                    }
                    else
                    {
                        this.priceMapC.clear();
                    }
                    
                    // Thirteen floats (52 bytes) follow: one for key 0 of priceMapA, then, for
                    // each key 1 to 4, one float each for maps A, B and C in that order.
                    // Reordering these puts would send wire values to the wrong map or key.
                    this.priceMapA.put(0, this.buffer.getFloat());
                    this.priceMapA.put(1, this.buffer.getFloat());
                    this.priceMapB.put(1, this.buffer.getFloat());
                    this.priceMapC.put(1, this.buffer.getFloat());
                    this.priceMapA.put(2, this.buffer.getFloat());
                    this.priceMapB.put(2, this.buffer.getFloat());
                    this.priceMapC.put(2, this.buffer.getFloat());
                    this.priceMapA.put(3, this.buffer.getFloat());
                    this.priceMapB.put(3, this.buffer.getFloat());
                    this.priceMapC.put(3, this.buffer.getFloat());
                    this.priceMapA.put(4, this.buffer.getFloat());
                    this.priceMapB.put(4, this.buffer.getFloat());
                    this.priceMapC.put(4, this.buffer.getFloat());
                }
            }
            
            if ((this.flags2 & 0x20) == 0x20)
            {
                // The 0x20 bit is acted on only for field code 405001; for any other code nothing
                // is read for this section.
                if (this.fieldCode == 405001)
                {
                    this.readRecords(this.buffer);
                }
                else if (this.fieldCode == 405000)
                {
                }
            }
            
            if ((this.flags2 & 0x40) == 0x40)
            {
            }
        }
    }
    
    /**
     * Parses a style section. Kind 1 carries a 4-character symbol, a byte-counted int array, a
     * ratio and a subtype before the margins. Kinds 2 and 3 carry only the four margin floats. Any
     * other kind returns right after the kind byte without reading margins.
     */
    private void readStyle(final ByteBuffer buffer)
    {
        final int len = buffer.getInt();
        if (len > 0)
        {
            this.kind = buffer.get();
            
            switch (this.kind)
            {
                case 1:
                    this.symbol = "" + (char) buffer.get() + (char) buffer.get()
                            + (char) buffer.get() + (char) buffer.get();
                    // len2 is a signed byte, so counts above 127 arrive negative; Math.max then
                    // yields an empty array and the loop does not run. With len2 = 3, twelve bytes
                    // of ints are read.
                    final byte len2 = buffer.get();
                    this.indexes = new int[Math.max(len2, 0)];
                    for (int i = 0; i < len2; i++)
                    {
                        this.indexes[i] = buffer.getInt();
                    }
                    this.ratio = buffer.getFloat();
                    this.subtype = buffer.getInt();
                    break;
                case 2:
                case 3:
                    break;
                default:
                    return;
            }
            
            // Margins are reached only for kinds 1, 2 and 3, since the default case returns early.
            this.marginLeft = buffer.getFloat();
            this.marginTop = buffer.getFloat();
            this.marginRight = buffer.getFloat();
            this.marginBottom = buffer.getFloat();
        }
    }
    
    /**
     * Parses a groups section. Only kind 1 has content: five lists, each prefixed by a signed
     * short count and holding that many ints.
     */
    private void readGroups(final ByteBuffer buffer)
    {
        final int len = buffer.getInt();
        if (len > 0)
        {
            this.kind = buffer.get();
            
            switch (this.kind)
            {
                case 1:
                    short len2 = buffer.getShort();
                    // A count of zero or less leaves groupA's previous contents untouched, and the
                    // same holds for groupB to groupE below.
                    if (len2 > 0)
                    {
                        if (this.groupA == null)
                        {
                            this.groupA = new ArrayList<Integer>();
                        }
                        else
                        {
                            this.groupA.clear();
                        }
                        for (int i = 0; i < len2; i++)
                        {
                            this.groupA.add(buffer.getInt());
                        }
                    }
                    // Each count is read straight after the prior list, so the five lists must
                    // appear in A to E order on the wire.
                    len2 = buffer.getShort();
                    if (len2 > 0)
                    {
                        if (this.groupB == null)
                        {
                            this.groupB = new ArrayList<Integer>();
                        }
                        else
                        {
                            this.groupB.clear();
                        }
                        for (int i = 0; i < len2; i++)
                        {
                            this.groupB.add(buffer.getInt());
                        }
                    }
                    len2 = buffer.getShort();
                    if (len2 > 0)
                    {
                        if (this.groupC == null)
                        {
                            this.groupC = new ArrayList<Integer>();
                        }
                        else
                        {
                            this.groupC.clear();
                        }
                        for (int i = 0; i < len2; i++)
                        {
                            this.groupC.add(buffer.getInt());
                        }
                    }
                    len2 = buffer.getShort();
                    if (len2 > 0)
                    {
                        if (this.groupD == null)
                        {
                            this.groupD = new ArrayList<Integer>();
                        }
                        else
                        {
                            this.groupD.clear();
                        }
                        for (int i = 0; i < len2; i++)
                        {
                            this.groupD.add(buffer.getInt());
                        }
                    }
                    len2 = buffer.getShort();
                    if (len2 > 0)
                    {
                        if (this.groupE == null)
                        {
                            this.groupE = new ArrayList<Integer>();
                        }
                        else
                        {
                            this.groupE.clear();
                        }
                        for (int i = 0; i < len2; i++)
                        {
                            this.groupE.add(buffer.getInt());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Holds the index/value samples of the most recent tick section; null until a kind-1 section
     * with a positive count arrives.
     */
    private ArrayList<Sample> ticks;
    
    /**
     * Parses a tick section. Kind 1 gives a short count and that many 8-byte pairs of int index
     * and float value; for example, count 2 consumes 2 + 16 bytes after the kind byte.
     */
    private void readTicks(final ByteBuffer buffer)
    {
        final int len = buffer.getInt();
        if (len > 0)
        {
            this.kind = buffer.get();
            
            switch (this.kind)
            {
                case 1:
                    final short len2 = buffer.getShort();
                    if (len2 > 0)
                    {
                        // The list is created once and cleared on reuse, so a later non-empty
                        // section replaces earlier samples.
                        if (this.ticks == null)
                        {
                            this.ticks = new ArrayList<Sample>();
                        }
                        else
                        {
                            this.ticks.clear();
                        }
                        for (int i = 0; i < len2; i++)
                        {
                            final Sample pt = new Sample();
                            pt.setIndex(buffer.getInt());
                            pt.setValue(buffer.getFloat());
                            this.ticks.add(pt);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Parses a records section: after a positive length comes a short count of int pairs, 8 bytes
     * each. One float stored in extra follows, read only when the count is positive.
     */
    private void readRecords(final ByteBuffer buffer)
    {
        final int len = buffer.getInt();
        if (len > 0)
        {
            final short len2 = buffer.getShort();
            if (len2 > 0)
            {
                for (short i = 0; i < len2; i++)
                {
                    final IndexPair pt = new IndexPair();
                    pt.setFirst(buffer.getInt());
                    pt.setSecond(buffer.getInt());
                }
                this.extra = buffer.getFloat();
            }
        }
    }
    
    /**
     * Gets the label.
     * 
     * @return the label
     */
    public final String getLabel()
    {
        return this.label;
    }
    
    /**
     * Gets the field code.
     * 
     * @return the fieldCode
     */
    public final int getFieldCode()
    {
        return this.fieldCode;
    }
    
    /**
     * Gets the kind.
     * 
     * @return the kind
     */
    public final byte getKind()
    {
        // kind is shared by every section reader, so this returns the kind byte of whichever
        // section was parsed last.
        return this.kind;
    }
    
    /**
     * Gets the ref value.
     * 
     * @return the refValue
     */
    public final int getRefValue()
    {
        return this.refValue;
    }
    
    /**
     * Gets the suffix.
     * 
     * @return the suffix
     */
    public final byte getSuffix()
    {
        return this.suffix;
    }
    
    /**
     * Gets the bound left.
     * 
     * @return the boundLeft
     */
    public final float getBoundLeft()
    {
        return this.boundLeft;
    }
    
    /**
     * Gets the bound top.
     * 
     * @return the boundTop
     */
    public final float getBoundTop()
    {
        return this.boundTop;
    }
    
    /**
     * Gets the bound right.
     * 
     * @return the boundRight
     */
    public final float getBoundRight()
    {
        return this.boundRight;
    }
    
    /**
     * Gets the bound bottom.
     * 
     * @return the boundBottom
     */
    public final float getBoundBottom()
    {
        return this.boundBottom;
    }
    
    /**
     * Gets the ref code.
     * 
     * @return the refCode
     */
    public final int getRefCode()
    {
        return this.refCode;
    }
    
    /**
     * Gets the tag.
     * 
     * @return the tag
     */
    public final String getTag()
    {
        return this.tag;
    }
    
    /**
     * Gets the offset x.
     * 
     * @return the offsetX
     */
    public final float getOffsetX()
    {
        return this.offsetX;
    }
    
    /**
     * Gets the offset y.
     * 
     * @return the offsetY
     */
    public final float getOffsetY()
    {
        return this.offsetY;
    }
    
    /**
     * Gets the width code.
     * 
     * @return the widthCode
     */
    public final int getWidthCode()
    {
        return this.widthCode;
    }
    
    /**
     * Gets the scale a.
     * 
     * @return the scaleA
     */
    public final float getScaleA()
    {
        return this.scaleA;
    }
    
    /**
     * Gets the scale c.
     * 
     * @return the scaleC
     */
    public final float getScaleC()
    {
        return this.scaleC;
    }
    
    /**
     * Gets the margin left.
     * 
     * @return the marginLeft
     */
    public final float getMarginLeft()
    {
        return this.marginLeft;
    }
    
    /**
     * Gets the margin top.
     * 
     * @return the marginTop
     */
    public final float getMarginTop()
    {
        return this.marginTop;
    }
    
    /**
     * Gets the margin right.
     * 
     * @return the marginRight
     */
    public final float getMarginRight()
    {
        return this.marginRight;
    }
    
    /**
     * Gets the margin bottom.
     * 
     * @return the marginBottom
     */
    public final float getMarginBottom()
    {
        return this.marginBottom;
    }
    
    /**
     * Gets the ratio.
     * 
     * @return the ratio
     */
    public final float getRatio()
    {
        return this.ratio;
    }
    
    /**
     * Fields keep their -1 defaults when no section fills them, which cannot be told apart from a
     * parsed -1.
     */
    private int fieldCode = -1;
    
    private int flags2 = -1;
    
    private int count = -1;
    
    private byte kind = -1;
    
    private int refValue = -1;
    
    private byte suffix = -1;
    
    private float boundLeft = -1.0F;
    
    private float boundTop = -1.0F;
    
    private float boundRight = -1.0F;
    
    private float boundBottom = -1.0F;
    
    private int refCode = -1;
    
    private char marker;
    
    private float offsetX = -1.0F;
    
    private float offsetY = -1.0F;
    
    private int widthCode = -1;
    
    private int heightCode = -1;
    
    private float scaleA = -1.0F;
    
    private float scaleB = -1.0F;
    
    private float scaleC = -1.0F;
    
    private float marginLeft = -1.0F;
    
    private float marginTop = -1.0F;
    
    private float marginRight = -1.0F;
    
    private float marginBottom = -1.0F;
    
    private int subtype = -1;
    
    private float ratio = -1.0F;
    
    private float extra = -1.0F;
    
    /**
     * Keyed 0 to 4 for priceMapA and 1 to 4 for priceMapB and priceMapC, filled by the 0x10
     * section.
     */
    private HashMap<Integer, Float> priceMapA;
    
    private HashMap<Integer, Float> priceMapB;
    
    private HashMap<Integer, Float> priceMapC;
    
    private String label;
    
    private String tag;
    
    /**
     * Sized from the kind-1 style count; an empty array when that count is zero or negative.
     */
    private int[] indexes;
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        return null;
    }
}
