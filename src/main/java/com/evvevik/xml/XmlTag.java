/*
 * An enum of element names with a lookup map built once at class load, so a handler can turn a
 * local name into a constant with tagsByName.get.
 */
package com.evvevik.xml;

import java.util.HashMap;

/**
 * The element names of the quote login (SSO) and time replies, one constant a name. NULL stands
 * for no element.
 */
public enum XmlTag {
	ROOT("Root"),
	AUTHENTICATE("Authenticate"),
	BROKER("Broker"),
	USER("User"),
	TOKEN("Token"),
	TIMEMILLIS("Timemillis"),
	TGT("TGT"),
	MODULE("Module"),
	ERROR("Error"),
	IP("IP"),
	SUCCESS("Success"),
	DATE_TIME("DateTime"),
	TIME_MILLIS("TimeMillis"),
	SOURCE("Source"),
	GROUP_LIST("GroupList"),
	GROUP("Group"),
	ID("ID"),
	DESP("Desp"),
	CHI_DESP("ChiDesp"),
	CN_DESP("CnDesp"),
	JP_DESP("JpDesp"),
	SHOW_EN("ShowEn"),
	SHOW_CHI("ShowChi"),
	SHOW_CN("ShowCn"),
	SHOW_JP("ShowJp"),
	/**
	 * NULL is left out of tagsByName, so an unknown name gets null from the map, not NULL.
	 */
	NULL("");

	/** Local element name -> constant (NULL has no name). */
	public static final HashMap<String, XmlTag> tagsByName = new HashMap<String, XmlTag>();

	static {
		// values() works in the static block because the enum constants are created before it
		// runs.
		for (XmlTag tag : values()) {
			if (tag != NULL) {
				// Keys are case-sensitive, so "Timemillis" and "TimeMillis" are two entries,
				// TIMEMILLIS and TIME_MILLIS.
				tagsByName.put(tag.name, tag);
			}
		}
	}

	private final String name;

	private XmlTag(String name) {
		this.name = name;
	}
}
