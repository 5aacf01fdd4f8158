package com.evvevik.sso2.permission.listener;

/**
 * Kept by the quote login for the permission replies; declares no methods.
 */
public interface PermissionResListener {

}
