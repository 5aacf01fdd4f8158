/*
 * Public final fields carry the login, ticket, validate and logout URLs, the source-list config
 * URL and two timeouts of 30000 each. The constructor hands a package name and a fixed number to
 * LibraryLicense.
 */
package com.evvevik.service.config;

import com.evvevik.lib.core.license.LibraryLicense;

/**
 * The quote login service: its request URLs and HTTP timeouts. Registered under the app's
 * package name, which it must match.
 */
public final class ServiceConfig extends LibraryLicense {

	/**
	 * The fields are per instance, so callers need a ServiceConfig object to read them.
	 */
	public final String loginUrl = "https://sso.example/SSO/Login.ashx".intern();
	public final String ticketUrl = "https://sso.example/SSO/Ticket.ashx".intern();
	public final String validateUrl = "https://sso.example/SSO/Validate.ashx".intern();
	public final String logoutUrl = "https://sso.example/SSO/Logout.ashx".intern();
	public final String configUrl = "https://xml.quotes.example/Xml/Config/GetSourceList.ashx".intern();
	public final int connectTimeout = 30000;
	public final int socketTimeout = 30000;

	public ServiceConfig() {
		super("com.evvevik.brightsmart.mtrader.activity", 104);
	}
}
