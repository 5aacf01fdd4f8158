package com.evvevik.sso2.listener;

/**
 * Kept by the quote login for the quote server's session status; declares no methods.
 */
public interface QuoteServiceSessionStatusListener {

}
