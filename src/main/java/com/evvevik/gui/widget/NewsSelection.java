/*
 * Keeps the checked rows of a news ListView as a comma-separated string of item codes, stored
 * through PreferenceStore under CUSTOM_NEWS and scoped by SessionToken.token. buildLabels must run
 * first for the same item list the view shows: it fills the static codes list and code-to-row map
 * that saveSelection uses to turn rows into codes and restoreSelection uses to turn codes back
 * into rows. loadSavedSelection reads the same string without touching any view.
 */
package com.evvevik.gui.widget;

import com.evvevik.util.common.PreferenceStore;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.evvevik.gui.model.NewsItem;
import com.evvevik.gui.settings.SessionToken;

import java.util.ArrayList;
import java.util.HashMap;

public final class NewsSelection {

    private static ArrayList<String> codes;
    private static HashMap<String, Integer> indexByCode;

    /**
     * Only checks rows and never unchecks them, except that an empty stored string unchecks every
     * row; codes absent from the map built by buildLabels are skipped.
     */
    public static void restoreSelection(Context context, ListView listView) {
        String savedSelection = PreferenceStore.getString(context, SessionToken.token, "CUSTOM_NEWS", "");
        int index;
        if (!"".equalsIgnoreCase(savedSelection)) {
            // A comma past the first character marks a list: "A,B,Z" with Z unknown checks the
            // rows of A and B, while a string starting with a comma is looked up whole as one
            // code.
            if (savedSelection.indexOf(",") > 0) {
                String[] checkedCodes = savedSelection.split(",");
                for (int i = 0; i < checkedCodes.length; i++) {
                    if (indexByCode.get(checkedCodes[i]) != null) {
                        index = indexByCode.get(checkedCodes[i]);
                        setChecked(listView, index);
                    }
                }
            } else {
                if (indexByCode.get(savedSelection) != null) {
                    index = indexByCode.get(savedSelection);
                    setChecked(listView, index);
                }
            }
        } else {
            setAllChecked(listView, false);
        }
    }

    public static String loadSavedSelection(Context context) {
        String savedSelection = PreferenceStore.getString(context, SessionToken.token, "CUSTOM_NEWS", "");
        // an empty selection becomes "0"; a leading "0," is removed

        if ("".equalsIgnoreCase(savedSelection)) {
            savedSelection = "0";
        } else if (savedSelection.startsWith("0,")) {
            // So "0,5,7" yields "5,7", while a lone "0" is returned as it is.
            savedSelection = savedSelection.substring(2);
        }

        return savedSelection;
    }

    public static void saveSelection(Context context, ListView listView) {
        String result = "";

        // Entries can be false for rows that were checked and then cleared, hence the valueAt
        // test; a null array or no checked rows stores an empty string, which restoreSelection
        // treats as uncheck all.
        SparseBooleanArray checkedArray = listView.getCheckedItemPositions();
        if (checkedArray != null) {
            for (int i = 0; i < checkedArray.size(); i++) {
                if (checkedArray.valueAt(i)) {
                    // we need comma to recognize all checked/saved items
                    if (!"".equals(result)) {
                        result += ",";
                    }
                    // The row position maps to a code through the list built by buildLabels, so both
                    // must describe the same rows.
                    result += codes.get(checkedArray.keyAt(i));
                }
            }
        }

        // With codes A, B, C and rows 0 and 2 checked, the stored value is "A,C".
        PreferenceStore.putString(context, SessionToken.token, "CUSTOM_NEWS", result);
    }

    /**
     * Rebuilds the shared codes list and code-to-row map in row order, then returns one label per
     * item chosen by choice: 0 and unknown values use getTitle, 1 getName, 2 getDescription, 3
     * getStatus. A repeated code maps to its last row. After the first call the containers are
     * cleared rather than replaced, so a list obtained from getCodes stays current.
     */
    public static String[] buildLabels(ArrayList<NewsItem> listItems, int choice) {
        ArrayList<String> labels = new ArrayList<>();
        int index = 0;
        if (codes == null) {
            codes = new ArrayList<String>();
        } else {
            codes.clear();
        }
        if (indexByCode == null) {
            indexByCode = new HashMap<String, Integer>();
        } else {
            indexByCode.clear();
        }
        for (NewsItem item : listItems) {
            codes.add(item.getCode());
            indexByCode.put(item.getCode(), index);

            switch (choice) {
                case 0:
                    labels.add(item.getTitle());
                    break;
                case 1:
                    labels.add(item.getName());
                    break;
                case 2:
                    labels.add(item.getDescription());
                    break;
                case 3:
                    labels.add(item.getStatus());
                    break;

                default:
                    labels.add(item.getTitle());
                    break;
            }
            index++;
        }

        return (String[]) labels.toArray(new String[0]);
    }

    /**
     * Sets all the list items of a ListView to checked state specified in
     * checked variable.
     *
     * @param listView ListView for which all the list items must be set;
     *                 nothing happens if it is <code>null</code>.
     * @param checked  if <code>true</code> all the list items will be checked,
     *                 otherwise if <code>false</code> all the items will be unchecked.
     */
    public static void setAllChecked(ListView listView, boolean checked) {
        if (listView != null) {
            int count = listView.getCount();
            for (int i = 0; i < count; i++) {
                listView.setItemChecked(i, checked);
            }
        }
    }

    /**
     * The index comes from indexByCode, so it refers to a row of the list last passed to
     * buildLabels.
     */
    private static void setChecked(ListView listView, int index) {
        if (listView != null) {
            listView.setItemChecked(index, true);
        }
    }

    /**
     * Returns the live shared list, which is null until buildLabels first runs.
     */
    public static ArrayList<String> getCodes() {
        return codes;
    }

}
