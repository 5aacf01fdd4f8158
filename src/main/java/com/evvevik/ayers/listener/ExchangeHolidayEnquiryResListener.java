package com.evvevik.ayers.listener;

/**
 * Declares no methods; ListenerRegistry keeps it for the 1403 holiday replies.
 */
public interface ExchangeHolidayEnquiryResListener {

}
