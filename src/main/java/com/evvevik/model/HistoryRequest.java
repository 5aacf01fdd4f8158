package com.evvevik.model;

/**
 * Unlike the NaN and -1 defaults used elsewhere, all fields default to null or 0. An interval or
 * count of 0 therefore reads the same as unset.
 */
public final class HistoryRequest
{
    private String fromCode;
    private String toCode;
    private long startTime;
    private long endTime;
    private long interval;
    private long count;

    public final void setFromCode(String fromCode)
    {
        this.fromCode = fromCode;
    }

    public final void setToCode(String toCode)
    {
        this.toCode = toCode;
    }

    public final void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public final void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public final void setInterval(long interval)
    {
        this.interval = interval;
    }

    public final void setCount(long count)
    {
        this.count = count;
    }

}
