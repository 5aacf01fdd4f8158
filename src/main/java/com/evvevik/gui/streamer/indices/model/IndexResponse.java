package com.evvevik.gui.streamer.indices.model;

import java.util.ArrayList;

/**
 * Parsed feed result; indices stays null until the Root element closes, and lastUpdate can only be
 * set.
 */
public final class IndexResponse {

	private ArrayList<IndexData> indices = null;
	private String lastUpdate = null;
	
	/**
	 * @return the indices
	 */
	public final ArrayList<IndexData> getIndices() {
		return indices;
	}
	
	/**
	 * @param indices the indices to set
	 */
	public final void setIndices(ArrayList<IndexData> indices) {
		this.indices = indices;
	}

	/**
	 * @param lastUpdate the lastUpdate to set
	 */
	public final void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
}
