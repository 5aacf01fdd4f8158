package com.evvevik.sso2.listener;

/**
 * Kept by the quote login for HTTP errors of the quote requests; declares no methods.
 */
public interface HttpRequestErrorListener {

}
