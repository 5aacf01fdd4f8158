package com.evvevik.model;

/**
 * Unlike the NaN and -1 defaults used elsewhere, all fields default to null or 0. An previousCall or
 * previousPut of 0 therefore reads the same as unset.
 */
public final class HistoryRequest
{
    private String symbol;
    private String description;
    private long call;
    private long put;
    private long previousCall;
    private long previousPut;

    public final void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setCall(long call)
    {
        this.call = call;
    }

    public final void setPut(long put)
    {
        this.put = put;
    }

    public final void setPreviousCall(long previousCall)
    {
        this.previousCall = previousCall;
    }

    public final void setPreviousPut(long previousPut)
    {
        this.previousPut = previousPut;
    }

}
