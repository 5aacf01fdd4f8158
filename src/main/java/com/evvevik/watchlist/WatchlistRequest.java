package com.evvevik.watchlist;

import com.evvevik.session.SessionManager;

import java.util.Calendar;

/**
 * Abstract class to provide a common basis for all requests to be built by sub classes.
 * 
 */
public abstract class WatchlistRequest {
    /** Body portion of the request */
    protected String body = null;

    /**
     * Constructor
     */
    public WatchlistRequest() {
        // Initialise the body as empty
        this.body = "";
    }

    /**
     * Used to construct the request message sent to the server. Formats the xml header of the common parameters intended for the server. Once header has been parsed, invokes
     * {@link #appendBody()} for the inherited object to be able to create its content.
     * 
     * @return the formatted message.
     */
    protected final String buildRequestXml() {
        // Open request and authentication nodes
        this.body += "<R>";
        // Fixed A=2, then broker, user and TGT from the session singleton, and RQT as the current
        // time in milliseconds.
        this.body += "<AUTH>" + "<A>2</A>" + "<B>" + SessionManager.getInstance().getBrokerId() + "</B>" + "<U>" + SessionManager.getInstance().getQuoteUserId() + "</U>" + "<TGT>"
                + SessionManager.getInstance().getTgt() + "</TGT>" + "</AUTH>" + "<RQT>" + Calendar.getInstance().getTimeInMillis() + "</RQT>";

        // Append the body content
        this.appendBody();

        // Close request node
        this.body += "</R>";

        // body is never reset, so building the same request twice produces two <R> elements in one
        // string.
        return this.body;
    }

    /**
     * Empty until buildRequestXml has run.
     */
    @Override
    public String toString() {
        return this.body;
    }

    /**
     * Construct the body of the request. Invoked from {@link #buildRequestXml()} once header parsing is complete.
     */
    public abstract void appendBody();
}
