package com.evvevik.gui.model;

import java.util.ArrayList;

/**
 * Model of a selectable news item.
 */
public final class NewsItem {

	/**
	 * Every field starts null; NewsSelection may turn null titles or names straight into null
	 * labels.
	 */
	private String code = null;
	private String name = null;
	private String description = null;
	private String title = null;
	private String status = null;
	/**
	 * The list is stored and returned by reference; no copy is made.
	 */
	private ArrayList<TabInfo> entries = null;
	/**
	 * @return the code
	 */
	public final String getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public final void setCode(String code) {
		// NewsSelection keys its index map by this code, so two items with the same code collide
		// there.
		this.code = code;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}
	/**
	 * @param description the source's Desp, its title in English (language 0)
	 */
	public final void setDescription(String description) {
		this.title = description;
	}
	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * @param cnDescription the source's CnDesp, its description in Simplified Chinese (language 2)
	 */
	public final void setCnDescription(String cnDescription) {
		this.description = cnDescription;
	}
	/**
	 * @return the status
	 */
	public final String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public final void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the entries
	 */
	public final ArrayList<TabInfo> getEntries() {
		return entries;
	}
	/**
	 * @param entries the entries to set
	 */
	public final void setEntries(ArrayList<TabInfo> entries) {
		this.entries = entries;
	}
	
	
}
