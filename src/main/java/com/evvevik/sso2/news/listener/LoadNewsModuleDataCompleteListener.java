package com.evvevik.sso2.news.listener;

/**
 * Kept by the quote login for the end of the news rights load; declares no methods.
 */
public interface LoadNewsModuleDataCompleteListener {

}
