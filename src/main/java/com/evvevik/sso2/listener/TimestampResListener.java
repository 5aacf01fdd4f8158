package com.evvevik.sso2.listener;

/**
 * Kept by the quote login for the quote server time replies; declares no methods.
 */
public interface TimestampResListener {

}
