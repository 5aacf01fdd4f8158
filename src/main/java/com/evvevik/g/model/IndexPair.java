/*
 * Holds two integer indexes, both starting at -1, which can only be set; nothing here reads them
 * back.
 */
package com.evvevik.g.model;

/**
 * Contains an index pair definition
 */
public final class IndexPair
{
    private int first = -1;
    private int second = -1;

    public IndexPair()
    {
    }

    public void setFirst(int first)
    {
        this.first = first;
    }

    public void setSecond(int second)
    {
        this.second = second;
    }
}
