package com.evvevik.ayers.listener;

/**
 * Declares no methods; ListenerRegistry keeps it for the 1102 keep-alive replies.
 */
public interface KeepAliveResListener {

}
