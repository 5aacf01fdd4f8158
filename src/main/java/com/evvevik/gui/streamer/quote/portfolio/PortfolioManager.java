package com.evvevik.gui.streamer.quote.portfolio;

import com.evvevik.util.common.PreferenceStore;
import android.content.Context;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Singleton class for accessing and managing customized portfolio in streamer page 
 * 
 */
public final class PortfolioManager {

	/**
	 * Keeps the first caller's Context; Context arguments on later calls are ignored.
	 */
	private static PortfolioManager instance = null;
	
    //Selected index of item in custom portfolio list
    private int selectedIndex;
    
    private int defaultPortfolioId;
    
    //The first index in the custom portfolio list whose stock code is 0
    private int firstDefaultIndex;
    
    //Count of custom stock code
    private int count;
    
    private ArrayList<Integer> entries = null;
    
    private Context context = null;
    
    private PortfolioManager(Context context) {
        
    	this.context = context;
    	defaultPortfolioId = -1;
    	selectedIndex = 0;
    	firstDefaultIndex = -1;
    	count = 0;
    }
    
    /**
     * Get PortfolioManager instance
     * 
     * @param context
     * @return PortfolioManager instance
     */
    public static PortfolioManager getInstance(Context context) {
    	if (instance == null) {
    		instance = new PortfolioManager(context);
    	}
    	return instance;
    }
    
    /**
     * Load default portfolio from preference
     * 
     * @return whether default portfolio is loaded 
     */
    public final boolean loadDefaultPortfolio() {
    	// The key is the quote user id plus "|DEFAULT_PORTFOLIO"; -1 means no default is saved.
    	defaultPortfolioId = PreferenceStore.getInt(context, SessionToken.token, SessionManager
                .getInstance().getQuoteUserId()
                + "|DEFAULT_PORTFOLIO", -1);
    	return defaultPortfolioId != -1;
    }
    
    /**
     * Load portfolio entries from watchlist record
     * 
     * @param watchlistRecord
     * @return whether more custom stock code be added
     */
    public final boolean loadEntries(WatchlistRecord watchlistRecord) {
 
        // Reset state before loading
        count = 0;
        firstDefaultIndex = -1;
        
        if (entries == null) {
        	entries = new ArrayList<Integer>();
        } else {
        	entries.clear();
        }
        
        // Counts every entry, zeros included, in ascending key order.
        int index = 0;
        
        if (watchlistRecord != null) {
        	TreeMap<Integer, Integer> records = watchlistRecord.getIntValues();
            // A null map returns true; an empty map reaches count < 20, which is also true.
            if (records == null || records.isEmpty()) {
            	if (records == null) {
            		return true;
            	}
            } else {
                for (Iterator<Integer> it = records.keySet().iterator(); it
                        .hasNext();) {

                    int stockcode = records.get(it.next());
                    // Zero codes stay in entries but are not counted; only the first one's
                    // position is recorded.
                    if (stockcode != 0) {
                        count++;
                    } else {
                    	if (firstDefaultIndex == -1) {
                    		firstDefaultIndex = index;
                    	}
                    }
                    entries.add(stockcode);
                    index++;
                }
            }

            // More can be added only while fewer than 20 codes are non-zero, e.g. 19 gives true
            // and 20 gives false.
            return count < 20;
        } else {
        	// A null record returns false, unlike a record whose map is null.
        	return false;
        }
    }
    
    public final boolean containsId(int id) {
    	// Zeros are matched too, so containsId(0) is true whenever any entry is 0.
    	return entries != null && !entries.isEmpty() && entries.contains(id);
    }
    
    public final int getDefaultPortfolioId() {
    	return defaultPortfolioId;
    }
    
    public final int getFirstDefaultIndex() {
    	return firstDefaultIndex;    	
    }
    
    public final int getCount() {
    	return count;
    }
    
    public final void setSelectedIndex(int index) {
    	selectedIndex = index;
    }
    
    public final int getSelectedIndex() {
    	return selectedIndex;
    }
    
}
