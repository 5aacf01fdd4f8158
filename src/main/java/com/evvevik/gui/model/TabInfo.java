package com.evvevik.gui.model;

/**
 * Holds the text fields of a single entry of a news item.
 */
public final class TabInfo {

	/**
	 * All five fields start null, and each getter returns null until its setter runs; setters
	 * accept null and store the given reference.
	 */
	private String label = null;
	private String hint = null;
	private String key = null;
	private String value = null;
	private String extra = null;

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return label;
	}
	/**
	 * @param label the label to set
	 */
	public final void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return the hint
	 */
	public final String getHint() {
		return hint;
	}
	/**
	 * @param hint the hint to set
	 */
	public final void setHint(String hint) {
		this.hint = hint;
	}
	/**
	 * @return the key
	 */
	public final String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public final void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return the value
	 */
	public final String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public final void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return the extra
	 */
	public final String getExtra() {
		return extra;
	}
	/**
	 * @param extra the extra to set
	 */
	public final void setExtra(String extra) {
		this.extra = extra;
	}
	
	

}
