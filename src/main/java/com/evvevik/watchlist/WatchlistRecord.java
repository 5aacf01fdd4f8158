package com.evvevik.watchlist;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

/**
 * Provides each watchlist code / value pair which is used in storage and display
 */
public final class WatchlistRecord implements Comparable {
    /** Unset, ie. not a real value */
    public static int UNSET = -1;

    /** Value of sort key */
    private int sortKey = 0;

    /** Value of text field */
    private String text = "";

    /** Value of inst code field */
    private int code = -1;

    /** Maps code value to value */
    private TreeMap<Integer, Integer> intValues = null;
    
    /**
     * Stays null until putFloat or putInt creates it.
     */
    private TreeMap<Integer, Float> floatValues = null;
    
    private TreeMap<Integer, Long> longValues = null;

    /**
     * Comparing entries are compared and sorted based on their internal key.
     * 
     * @see #setSortKey(int)
     */
    @Override
    public final int compareTo(Object item) {
        // Throws ClassCastException for anything that is not a WatchlistRecord.
        WatchlistRecord entry = (WatchlistRecord) item;

        // Ordered by sortKey alone. Records with equal keys compare as 0 even when their code or
        // text differ, so a TreeSet keeps only one of them.
        if (this.sortKey > entry.sortKey) {
            return 1;
        }
        else if (this.sortKey < entry.sortKey) {
            return -1;
        }
        else {
            return 0;
        }
    }

    /**
     * @return the text
     */
    public final String getText() {
        return text;
    }

    /**
     * @param sortKey the sort key to set
     */
    public final void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * @return the code
     */
    public final int getCode() {
        return code;
    }
    
    /**
     * These getters return the live maps, or null when nothing has been put.
     */
    public final TreeMap<Integer, Integer> getIntValues(){
    	return intValues;
    }
    
    public final TreeMap<Integer, Float> getFloatValues() {
    	return floatValues;
    }
    
    public final TreeMap<Integer, Long> getLongValues() {
    	return longValues;
    }

    public final int getIntCount(){
    	// 0 when no int has been put.
    	return intValues != null ? intValues.size() : 0;
    }
    
    public final void putFloat(int key, float val) {
    	if(floatValues == null)
    		floatValues = new TreeMap<Integer, Float>();
    	
    	floatValues.put(key, val);
    }
    
    public final void putLong(int key, long val) {
    	if(longValues == null)
    		longValues = new TreeMap<Integer, Long>();
    	
    	longValues.put(key, val);
    }
    
    public final void putInt(int key, int val) {
    	if(intValues == null)
    		intValues = new TreeMap<Integer, Integer>();
    	// putInt creates all three maps, so after any putInt the float and long getters return
    	// empty maps rather than null.
    	if(floatValues == null)
    		floatValues = new TreeMap<Integer, Float>();
    	if(longValues == null)
    		longValues = new TreeMap<Integer, Long>();
    	
    	intValues.put(key, val);
    }
    

    /**
     * @param code the code to set
     */
    public final void setCode(int code) {
        this.code = code;
    }

    /**
     * @param text the text to set
     */
    public final void setText(String text) {
        try {
            // Round-trips the text through UTF-8. The catch runs only if the charset is
            // unsupported. A null text throws NullPointerException from getBytes.
            this.text = new String(text.getBytes("UTF-8"), "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            this.text = text;
        }
    }
}
