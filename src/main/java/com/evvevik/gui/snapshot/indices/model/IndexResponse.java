/*
 * Result of one XML download: the list of index rows in document order and the feed's last-updated
 * text. IndexXmlParser builds it when it sees Root.
 */
package com.evvevik.gui.snapshot.indices.model;

import java.util.ArrayList;

public final class IndexResponse {

	/**
	 * Stays null unless the parser reached the closing Root element.
	 */
	private ArrayList<IndexEntry> indices = null;
	/**
	 * Null when the LastUpd element was blank or absent.
	 */
	private String lastUpdated = null;
	
	public IndexResponse() {
		
	}
	
	public final ArrayList<IndexEntry> getIndices() {
		return indices;
	}
	
	public final String getLastUpdated() {
		return this.lastUpdated;
	}
	
	public final void setIndices(ArrayList<IndexEntry> indices) {
		this.indices = indices;
	}
	
	public final void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
