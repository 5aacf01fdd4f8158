/*
 * Stores one index and one float value, both defaulting to -1 and only settable, with nothing here
 * to read them back.
 */
package com.evvevik.g.model;

/**
 * Holds an index-value pair
 */
public final class Sample
{
    //Attributes
    private int index = -1;
    private float value = -1;

    public Sample()
    {
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    public final void setValue(float value)
    {
        this.value = value;
    }
}
