/*
 * Renders one name and value pair as an element for every request builder, and a null value gives
 * an empty element.
 */
package com.evvevik.ayers.message.request;

/**
 * Writes one XML text element of a request body, escaping its text.
 */
final class Elements {

	private Elements() {
	}

	static String of(String name, Object value) {
		String text = value == null ? "" : String.valueOf(value);
		// The ampersand is replaced first so that the entities added later are not escaped twice:
		// a<b&c becomes a&lt;b&amp;c.
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
