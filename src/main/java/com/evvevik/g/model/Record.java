/*
 * Serializable record holding an integer type, a growable list of short values and a fixed array
 * of five text slots, filled through setters and read back through getters.
 */
package com.evvevik.g.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a typed record with a list of short values and up to five texts
 */
public final class Record implements Serializable
{
    private int type = -1;
    private ArrayList<Short> shorts = null;
    private String[] texts = null; //5 elements

    public Record()
    {
        shorts = new ArrayList<Short>();
        // Fixed at five slots, so setText and getText throw ArrayIndexOutOfBoundsException for an
        // index outside 0 to 4.
        texts = new String[5];
    }

    public final int getType()
    {
        return this.type;
    }

    public final ArrayList<Short> getShorts()
    {
        // Returns the live list, so changes made by callers alter this record.
        return this.shorts;
    }

    public final String getText(byte i)
    {
        // A slot that was never set reads as an empty string, so this never returns null.
        return texts[i] != null ? texts[i] : "";
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final void addShort(short val2)
    {
        this.shorts.add(val2);
    }

    public final void setText(int i, String text)
    {
        this.texts[i] = text;
    }
}
