/*
 * Plain holder for the date-time text, timestamp text and IP that the XML time parser fills in.
 * Every field starts null, and toString prints each field, nulls included.
 */
package com.evvevik.bs.model;

public final class TimeInfo {
    private String ip = null;
    private String sDateTime = null;
    private String sTimeStamp = null;

    public final void setDateTime(String sDateTime) {
        this.sDateTime = sDateTime;
    }

    public final void setTimeStamp(String sTimeStamp) {
        this.sTimeStamp = sTimeStamp;
    }

    public final void setIp(String sIP) {
        this.ip = sIP;
    }

    public final String getIp() {
        return this.ip;
    }

    public final String toString() {
        return "sDateTime: " + this.sDateTime + ", sTimeStamp: " + this.sTimeStamp + ", sIP: " + this.ip;
    }
}
