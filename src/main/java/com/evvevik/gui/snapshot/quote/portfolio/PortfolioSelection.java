/*
 * Process-wide singleton holding a user's portfolio choices: the default portfolio read from
 * preferences, and values taken from a watchlist record with counts derived from them. The first
 * getInstance call fixes the Context; later calls ignore their argument. Until applySelections
 * runs, isSelected returns false, getFirstUnselected returns -1 and getSelectedCount returns 0.
 */
package com.evvevik.gui.snapshot.quote.portfolio;

import com.evvevik.util.common.PreferenceStore;
import android.content.Context;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public final class PortfolioSelection {
    private static PortfolioSelection instance;
    private Context context;
    private int currentIndex;
    private int defaultPortfolio;
    private int firstUnselected;
    private int selectedCount;
    private ArrayList<Integer> selections;

    private PortfolioSelection(Context context) {
        this.context = context;
        defaultPortfolio = -1;
        currentIndex = 0;
        firstUnselected = -1;
        selectedCount = 0;
    }

    public static PortfolioSelection getInstance(Context context) {
        if (instance == null) {
            instance = new PortfolioSelection(context);
        }
        return instance;
    }

    // Reads the stored default portfolio of the current user; -1 means none is stored
    public final boolean loadDefaultPortfolio() {
        // Each user gets a separate key made of the quote user id and a fixed suffix; for example,
        // user 42 reads 42|DEFAULT_PORTFOLIO.
        String prefKey = new StringBuilder(String.valueOf(SessionManager.getInstance().getQuoteUserId())).append("|DEFAULT_PORTFOLIO").toString();
        defaultPortfolio = PreferenceStore.getInt(context, SessionToken.token, prefKey, -1);
        if (defaultPortfolio != -1) {
            return true;
        }
        return false;
    }

    // Collects the values of the record; returns true while fewer than 20 of them are non-zero
    public final boolean applySelections(WatchlistRecord watchlistRecord) {
        // Resets first, so a null record, a null map or an empty map leaves an empty list,
        // firstUnselected -1 and a count of 0.
        firstUnselected = -1;
        selectedCount = 0;
        if (selections == null) {
            selections = new ArrayList<Integer>();
        } else {
            selections.clear();
        }
        // A null record returns false and a null map returns true, before any count is stored.
        if (watchlistRecord != null) {
            TreeMap<Integer, Integer> iValues = watchlistRecord.getIntValues();
            // The local counter shadows the field and is copied into it once counting ends.
            int selectedCount = 0;
            if ((iValues != null) && (!iValues.isEmpty()) && (iValues.size() > 0)) {
                int iterIndex = 0;
                // TreeMap walks keys in ascending order, so iterIndex is a position, not a key.
                // For example, keys 3, 7 and 9 with values 5, 0 and 0 give a count of 1,
                // firstUnselected 1 and selections [5, 0, 0].
                for (Iterator localIterator = iValues.keySet().iterator(); localIterator.hasNext(); ) {
                    Integer key = (Integer) localIterator.next();
                    int val = ((Integer) iValues.get(key)).intValue();
                    if (val != 0) {
                        selectedCount++;
                    }
                    else if (firstUnselected == -1) {
                        firstUnselected = iterIndex;
                    }
                    selections.add(val);
                    iterIndex++;
                }
            }
            else if (iValues == null) {
                return true;
            }
            this.selectedCount = selectedCount;
            if (selectedCount < 20) return true;
        }

        return false;
    }

    /**
     * Looks for the argument among the stored values, not at that position; with [5, 0, 0],
     * isSelected(0) is true and isSelected(1) is false.
     */
    public final boolean isSelected(int index) {
        if ((selections != null) && (!selections.isEmpty())) {
            return this.selections.contains(Integer.valueOf(index));
        }
        return false;
    }

    public final int getDefaultPortfolio() {
        return this.defaultPortfolio;
    }

    public final int getFirstUnselected() {
        return this.firstUnselected;
    }

    public final int getSelectedCount() {
        return this.selectedCount;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }
}
