/*
 * Holds boolean selection flags in a HashMap: read back with Integer keys, set from a String-keyed
 * map.
 */
package com.evvevik.ayers.accountpage.callback;

import java.util.HashMap;

public interface SelectionState {
	
	public HashMap<Integer, Boolean> getSelections();
	
	public void setSelections(HashMap<String, Boolean> stocks);
}
