/*
 * Mutable holder for a start and end time, first and last sequence numbers and a label. All
 * numbers start at -1 to mark them unset, and only endTime can be read back.
 */
package com.evvevik.model;

public final class TimeRange
{
    private long startTime = -1;
    private long endTime = -1;
    private long firstSeq = -1;
    private long lastSeq = -1;
    private String label = null;

    public final void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public final long getEndTime()
    {
        return this.endTime;
    }

    public final void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public final void setFirstSeq(long firstSeq)
    {
        this.firstSeq = firstSeq;
    }

    public final void setLastSeq(long lastSeq)
    {
        this.lastSeq = lastSeq;
    }

}
